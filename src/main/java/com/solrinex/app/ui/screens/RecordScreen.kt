package com.solrinex.app.ui.screens

import java.util.Calendar

fun getTodayIssue(): Int {
    val cal = Calendar.getInstance()
    // The issue number is the local day of year, 1 to 366.
    return cal.get(Calendar.DAY_OF_YEAR)
}

// Puts a space after each run of zodiac characters, then pads lone single digits with a leading zero.
fun formatRawText(raw: String): String {
    if (raw.isEmpty()) return ""
    val zodiacChars = "鼠牛虎兔龙蛇马羊猴鸡狗猪"
    val sb = StringBuilder()
    for (i in raw.indices) {
        val ch = raw[i]
        sb.append(ch)
        if (zodiacChars.contains(ch) && i + 1 < raw.length && raw[i + 1] !in zodiacChars) {
            sb.append(' ')
        }
    }
    val spaced = sb.toString()
    // Pads only a digit standing alone between whitespace or string ends, so "鼠 5 12" becomes "鼠
    // 05 12" while "12" is untouched.
    return spaced.replace(Regex("(?<=^|\\s)(\\d)(?=\\s|$)")) { "0" + it.groupValues[1] }
}

fun padNum(n: Int): String {
    return if (n < 10) "0$n" else n.toString()
}

// Inserts the missing "各数" marker between a leading zodiac run and the numbers that follow it.
fun autoFixGeShu(text: String): String {
    if (text.isBlank()) return text
    val zodiacChars = "鼠牛虎兔龙蛇马羊猴鸡狗猪"
    val result = text.split("\n").joinToString("\n") { line ->
        val trimmed = line.trim()
        if (trimmed.startsWith("平特") || trimmed.contains("平特")) return@joinToString trimmed
        var idx = 0
        val zodiacSb = StringBuilder()
        while (idx < trimmed.length && trimmed[idx] == ' ') idx++
        while (idx < trimmed.length && trimmed[idx] in zodiacChars) {
            zodiacSb.append(trimmed[idx])
            idx++
        }
        if (zodiacSb.isEmpty()) return@joinToString trimmed
        while (idx < trimmed.length && trimmed[idx] == ' ') idx++
        if (idx < trimmed.length && trimmed.substring(idx).startsWith("各数")) return@joinToString trimmed
        if (idx < trimmed.length && trimmed[idx].isDigit()) {
            val zodiac = zodiacSb.toString()
            val rest = trimmed.substring(idx)
            "$zodiac 各数$rest"
        } else {
            trimmed
        }
    }
    return result
}
