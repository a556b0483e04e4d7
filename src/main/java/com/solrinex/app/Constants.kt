package com.solrinex.app

object Constants {
    // ─── 开奖数据服务 ────────────────────────
    // 主站域名与备用域名固定（不依赖订阅自动注入）
    val PRIMARY_URL  = "https://draws.example"
    const val FALLBACK_URL = "https://draws.example"

    // 当前是否走的备用域名
    @Volatile var usingFallback: Boolean = false

    /** 当前主接口域名 */
    @Volatile var BASE_URL: String = PRIMARY_URL

    // ─── 聊天室 ────────
    @Volatile var CHAT_BASE_URL    = "https://chat.example"
    @Volatile var CHAT_WS_URL      = "wss://chat.example/ws"

    // ─── 开奖数据接口路径 ───────────────
    const val API_VERSION      = "/api/version"
    const val API_LATEST       = "/api/latest"
    const val API_DRAWS        = "/api/draws"
    const val API_STATS        = "/api/stats"
    const val API_LAOHUANGLI   = "/api/laohuangli"
    const val API_PINGTE       = "/api/pingte"
    const val API_LIUXIAO      = "/api/liuxiao"
    const val API_SQBK         = "/api/sqbk"

    // ─── 生肖预测端点 ──────────
    const val API_JQS_SQPT    = "/api/jqs/sqpt"
    const val API_JQS_6XIAO12 = "/api/jqs/6xiao12"
    const val API_JQS_7XIAO   = "/api/jqs/7xiao"

    // ─── 极速赛事端点 ─────────────────────────────────────
    const val API_SZPT         = "/api/szpt"
    const val API_SS_PINGTE    = "/api/ss_pingte"
    const val API_SS_SQBK      = "/api/ss_sqbk"
    const val API_SS_24M       = "/api/ss_24m"

    // ─── 生肖循环 ─────────────────────────────────────
    val ZODIAC_CYCLE = listOf("鼠","牛","虎","兔","龙","蛇","马","羊","猴","鸡","狗","猪")
    // 春节（农历新年）日期表
    // 格式：公历年 → Pair(月, 日)
    // 规则：公历月日 ≥ 春节日期 → 用公历年；否则用公历年-1
    val SPRING_FESTIVALS = listOf(
        2020 to (1 to 25),
        2021 to (2 to 12),
        2022 to (2 to 1),
        2023 to (1 to 22),
        2024 to (2 to 10),
        2025 to (1 to 29),
        2026 to (2 to 17),
        2027 to (2 to 6),
        2028 to (1 to 26),
        2029 to (2 to 13),
        2030 to (2 to 3),
        2031 to (1 to 23),
        2032 to (2 to 11),
        2033 to (1 to 31),
        2034 to (2 to 19),
        2035 to (2 to 8),
        2036 to (1 to 28),
        2037 to (2 to 15),
        2038 to (2 to 4),
        2039 to (1 to 24),
        2040 to (2 to 12),
        2041 to (2 to 1),
        2042 to (1 to 22),
        2043 to (2 to 10),
        2044 to (1 to 30),
        2045 to (2 to 18),
        2046 to (2 to 7),
        2047 to (1 to 27),
        2048 to (2 to 14),
        2049 to (2 to 2),
        2050 to (1 to 23),
        2051 to (2 to 11),
        2052 to (2 to 1),
        2053 to (2 to 19),
        2054 to (2 to 8),
        2055 to (1 to 28),
        2056 to (2 to 15),
        2057 to (2 to 4),
        2058 to (1 to 24),
        2059 to (2 to 12),
        2060 to (2 to 2),
        2061 to (1 to 21),
        2062 to (2 to 9),
        2063 to (1 to 29),
        2064 to (2 to 17),
        2065 to (2 to 5),
        2066 to (1 to 26),
        2067 to (2 to 14),
        2068 to (2 to 3),
        2069 to (1 to 23),
        2070 to (2 to 11),
        2071 to (1 to 31),
        2072 to (2 to 19),
        2073 to (2 to 7),
        2074 to (1 to 27),
        2075 to (2 to 15),
        2076 to (2 to 5),
        2077 to (1 to 24),
        2078 to (2 to 12),
        2079 to (2 to 2),
        2080 to (1 to 22),
        2081 to (2 to 9)
    )
    // 按 SPRING_FESTIVALS 表查当前农历年
    fun getCurrentLunarYear(): Int {
        // Uses the device clock and default time zone, so the lunar year switches at local
        // midnight.
        val cal = java.util.Calendar.getInstance()
        val y = cal.get(java.util.Calendar.YEAR)
        val m = cal.get(java.util.Calendar.MONTH) + 1
        val d = cal.get(java.util.Calendar.DAY_OF_MONTH)
        val festival = SPRING_FESTIVALS.find { it.first == y }
        return if (festival != null) {
            val (fm, fd) = festival.second
            // The table months are 1-based, so month and day compare directly. For example,
            // 2025-01-28 falls before 1/29 and counts as lunar year 2024.
            if (m > fm || (m == fm && d >= fd)) y else {
                // Both branches give y - 1, so the result does not depend on whether the table has
                // the earlier year.
                SPRING_FESTIVALS.find { it.first == y - 1 }?.first ?: (y - 1)
            }
        } else {
            // Outside the table's 2020..2081 range this always returns y - 1, whatever the date.
            val f1 = SPRING_FESTIVALS.find { it.first == y - 1 }
            f1?.first ?: (y - 1)
        }
    }
    /**
     * The year must be at least 2020. Earlier years give a negative index and throw.
     */
    fun getZodiacForYear(year: Int) = ZODIAC_CYCLE[(year - 2020) % 12]
    fun getZodiacForNumber(num: Int, lunarYear: Int): String {
        // Normalised into 0..11 so lunar years before 2020 still index safely. Numbers step
        // backward through the cycle: for lunar year 2025 the base is 5, so 1 and 13 map to 蛇 and
        // 2 maps to 龙.
        val base  = ((lunarYear - 2020) % 12 + 12) % 12  // 0..11，坐标系
        val shift = (num - 1) % 12                        // 号码偏移
        val idx   = ((base - shift) % 12 + 12) % 12      // 0..11
        return ZODIAC_CYCLE[idx]
    }
    // 按当前农历年取号码对应的生肖
    fun getZodiac(num: Int): String {
        // Reads the clock on every call, so the same number can map to a different zodiac after
        // Spring Festival.
        return getZodiacForNumber(num, getCurrentLunarYear())
    }

    /**
     * 号码五行 (金木水火土). The code holds no table; this is the well-known year-based rule, the 纳音五行
     * of the sexagenary (干支) cycle: like getZodiacForNumber, number 1 stands for the lunar year itself,
     * 2 for the year before, and so on, and the number takes the 纳音 element of that year's 干支
     * (甲子 = 1984, one element for each pair of the 60-year cycle, whose 15-pair sequence repeats twice).
     * So the table rotates with the lunar year: e.g. in 2024 (甲辰, 覆灯火) 1 is 火, 2 and 3 (癸卯, 壬寅,
     * 金箔金) are 金.
     */
    fun getWuxing(num: Int, lunarYear: Int = getCurrentLunarYear()): String {
        val ganzhi = ((lunarYear - (num - 1) - 1984) % 60 + 60) % 60
        return "金火木土金火水土金木水土火木水"[(ganzhi / 2) % 15].toString()
    }

    // ─── 颜色映射 ─────────────────────────────────────────
    val ZODIAC_COLORS = mapOf(
        "猴" to "#FF6B35", "羊" to "#8BC34A", "马" to "#FF9800",
        "蛇" to "#9C27B0", "龙" to "#F44336", "兔" to "#E91E63",
        "虎" to "#FF5722", "牛" to "#795548", "鼠" to "#607D8B",
        "猪" to "#4CAF50", "狗" to "#FFC107", "鸡" to "#00BCD4"
    )
    /**
     * Numbers outside 1..49 get the grey fallback.
     */
    fun getWaveColor(num: Int) = when(num) {
        1,2,7,8,12,13,18,19,23,24,29,30,34,35,40,45,46 -> "#FF4444"  // red
        3,4,9,10,14,15,20,25,26,31,36,37,41,42,47,48 -> "#4488FF"   // blue
        5,6,11,16,17,21,22,27,28,32,33,38,39,43,44,49 -> "#44BB44"  // green
        else -> "#888888"                                              // 超出 1..49
    }
}
