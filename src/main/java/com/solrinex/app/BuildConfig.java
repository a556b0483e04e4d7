package com.solrinex.app;

/** Gradle 构建生成的常量（DEBUG / VERSION_CODE / VERSION_NAME 等）。 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.solrinex.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "full";
    public static final int VERSION_CODE = 324;
    public static final String VERSION_NAME = "1.9.133";
    public static final String BASE_URL = "https://app.example";
    // 是否包含聊天功能
    public static final boolean HAS_CHAT = true;
}
