/*
 * Persists the login session, chat identity, user preferences and saved credentials in one private
 * SharedPreferences file, and every property reads or writes it directly. init must run before any
 * property is used, because prefs is lateinit and access before init throws. loginAuth fills the
 * session from the login response, logout and handle401 clear it, and isLoggedIn depends only on
 * the token. Writes use apply, so disk persistence is asynchronous, but later reads through the
 * same prefs see the new value at once.
 */
package com.solrinex.app.ui.theme

import android.content.Context
import android.content.SharedPreferences

object AuthManager {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
    }

    var token: String?
        get() = prefs.getString("token", null)
        set(value) { prefs.edit().putString("token", value).apply() }

    /**
     * A value of 0 means no user id is stored, and logout writes 0 back rather than removing the
     * key.
     */
    var userId: Int
        get() = prefs.getInt("user_id", 0)
        set(value) { prefs.edit().putInt("user_id", value).apply() }

    var username: String?
        get() = prefs.getString("username", null)
        set(value) { prefs.edit().putString("username", value).apply() }

    var userRole: String?
        get() = prefs.getString("user_role", null)
        set(value) { prefs.edit().putString("user_role", value).apply() }

    var chatToken: String?
        get() = prefs.getString("chat_token", null)
        set(value) { prefs.edit().putString("chat_token", value).apply() }

    var chatUserId: Int
        get() = prefs.getInt("chat_user_id", 0)
        set(value) { prefs.edit().putInt("chat_user_id", value).apply() }

    var nickname: String?
        get() = prefs.getString("nickname", null)
        set(value) { prefs.edit().putString("nickname", value).apply() }

    var avatar: String?
        get() = prefs.getString("avatar", null)
        set(value) { prefs.edit().putString("avatar", value).apply() }

    /**
     * Stored as the int 1 or 0 rather than a boolean, so any stored value other than 1 reads as
     * false.
     */
    var invisible: Boolean
        get() = prefs.getInt("invisible", 0) == 1
        set(value) { prefs.edit().putInt("invisible", if (value) 1 else 0).apply() }

    // Private message retention in seconds, default 30
    var privateRetentionSeconds: Int
        get() = prefs.getInt("private_retention_seconds", 30)
        set(value) { prefs.edit().putInt("private_retention_seconds", value).apply() }

    /** 记录用户进入群聊的时间戳（毫秒） */
    fun getJoinStart(groupId: Int): Long = prefs.getLong("join_start_${groupId}", 0L)
    /**
     * Each group id has its own key, so setting or clearing one group leaves the others untouched.
     * After clearJoinStart, getJoinStart returns 0.
     */
    fun setJoinStart(groupId: Int, tsMs: Long) = prefs.edit().putLong("join_start_${groupId}", tsMs).apply()
    fun clearJoinStart(groupId: Int) = prefs.edit().remove("join_start_${groupId}").apply()

    /**
     * Defaults to true when never set, unlike the other boolean flags here.
     */
    var hideServiceNotification: Boolean
        get() = prefs.getBoolean("hide_service_notification", true)
        set(value) { prefs.edit().putBoolean("hide_service_notification", value).apply() }

    // Login credentials persistence
    var savedAccount: String?
        get() = prefs.getString("saved_account", null)
        set(value) { prefs.edit().putString("saved_account", value).apply() }

    var savedPassword: String?
        get() = prefs.getString("saved_password", null)
        set(value) { prefs.edit().putString("saved_password", value).apply() }

    /**
     * Defaults to false. Nothing in this object reads it, so callers decide whether to fill or
     * clear savedAccount and savedPassword.
     */
    var saveCredentials: Boolean
        get() = prefs.getBoolean("save_credentials", false)
        set(value) { prefs.edit().putBoolean("save_credentials", value).apply() }

    /**
     * A token made only of whitespace counts as logged out.
     */
    val isLoggedIn: Boolean
        get() = !token.isNullOrBlank()

    /** The server refused the token (HTTP 401): the session is dropped, so the next start shows login. */
    fun handle401() = logout()

    /** Logs in again with the draws backend (POST /api/auth/login) and stores the session; throws with the server's error. */
    suspend fun loginAuth(username: String, password: String) {
        // The username argument is sent under the field name account.
        val body = org.json.JSONObject().put("account", username).put("password", password)
        val data = com.solrinex.app.network.ApiClient.postRaw("/api/auth/login", body)
        // A missing or false success field throws here, before any write, so the stored session is
        // left unchanged.
        if (!data.optBoolean("success")) throw Exception(data.optString("error", "登录失败"))
        // The user object is read before any write, so a response without it throws with nothing
        // stored. When they are absent, role falls back to user and nickname to an empty string.
        val user = data.getJSONObject("user")
        token = data.getString("token")
        userId = user.getInt("id")
        this.username = user.getString("username")
        userRole = user.optString("role", "user")
        nickname = user.optString("nickname", "")
        // The chat session reuses the same token, and chatUserId is reset to 0.
        chatToken = token; chatUserId = 0  // as LoginSubmitAction
    }

    /**
     * Clears the session and chat fields. It keeps savedAccount, savedPassword, saveCredentials,
     * invisible, the retention time, the notification flag and the per-group join timestamps.
     */
    fun logout() {
        token = null; userId = 0; username = null; userRole = null
        chatToken = null; chatUserId = 0; nickname = null; avatar = null
    }

    /**
     * Leaves token, userId, username and userRole in place, so isLoggedIn stays true.
     */
    fun chatLogout() {
        chatToken = null; chatUserId = 0; nickname = null; avatar = null
    }

    // Chat callers read these properties in the getX()/setX() form; the JVM names differ from the property accessors.
    @JvmName("chatTokenOf") fun getChatToken() = chatToken
    @JvmName("chatUserIdOf") fun getChatUserId() = chatUserId
    @JvmName("nicknameOf") fun getNickname() = nickname
    /**
     * Each wrapper delegates to its property, so it reads or writes the same preference key as the
     * property.
     */
    @JvmName("nicknameTo") fun setNickname(v: String?) { nickname = v }
    @JvmName("avatarOf") fun getAvatar() = avatar
    @JvmName("avatarTo") fun setAvatar(v: String?) { avatar = v }
    @JvmName("invisibleOf") fun getInvisible() = invisible
    @JvmName("invisibleTo") fun setInvisible(v: Boolean) { invisible = v }
    @JvmName("privateRetentionSecondsOf") fun getPrivateRetentionSeconds() = privateRetentionSeconds
    @JvmName("privateRetentionSecondsTo") fun setPrivateRetentionSeconds(v: Int) { privateRetentionSeconds = v }
    @JvmName("usernameOf") fun getUsername() = username
    @JvmName("userRoleOf") fun getUserRole() = userRole
    @JvmName("savedPasswordOf") fun getSavedPassword() = savedPassword
}
