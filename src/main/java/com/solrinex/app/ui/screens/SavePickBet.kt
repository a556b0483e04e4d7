/*
 * Builds a JSON list of bets from the picked numbers or zodiacs and the unit stake, posts it for
 * currentIssue through ApiClient, and reports the outcome through the caller's setters. On success
 * it copies each bet's raw text to the clipboard, clears the picks and the stake, and calls
 * onSaved. setSaving(true) and setSaving(false) bracket the whole run.
 */
package com.solrinex.app.ui.screens

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.solrinex.app.network.ApiClient
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun savePickBet(
    editIssue: Int,
    editText: String,
    token: String,
    clipboardManager: ClipboardManager,
    onSaved: () -> Unit,
    setSaving: (Boolean) -> Unit,
    unitBet: String,
    setUnitBet: (String) -> Unit,
    selectedBetType: String,
    selectedZodiacs: Set<String>,
    setSelectedZodiacs: (Set<String>) -> Unit,
    zodiacMap: Map<String, List<Int>>,
    selectedNumbers: Set<Int>,
    setSelectedNumbers: (Set<Int>) -> Unit,
    currentIssue: Int,
    setSaveMsg: (String) -> Unit,
) {
    setSaving(true)
    try {
        // An empty or non-numeric stake becomes 0.0, so the bets are still sent, with zero
        // amounts.
        val unit = unitBet.toDoubleOrNull() ?: 0.0
        val bets = JSONArray()
        // An unrecognized bet type leaves bets empty, and the empty list is still posted.
        when (selectedBetType) {
            "special_number" -> {
                // A single bet covers all the picked numbers. For example, numbers {12, 3} at unit
                // 10 give numbers [3,12], total_bet 20 and raw "3 12号各10".
                bets.put(JSONObject().put("bet_type", "special_number").put("zodiac", JSONObject.NULL)
                    .put("numbers", JSONArray(selectedNumbers.sorted())).put("unit_bet", unit)
                    .put("total_bet", unit * selectedNumbers.size)
                    .put("raw", "${selectedNumbers.sorted().joinToString(" ")}号各${unit.toInt()}"))
            }
            "special_zodiac" -> {
                // Each zodiac gets its own bet. A zodiac missing from zodiacMap yields empty
                // numbers and total_bet 0.
                selectedZodiacs.forEach { z ->
                    val nums = zodiacMap[z] ?: emptyList()
                    bets.put(JSONObject().put("bet_type", "special_zodiac").put("zodiac", z)
                        .put("numbers", JSONArray(nums)).put("unit_bet", unit).put("total_bet", unit * nums.size)
                        .put("raw", "$z 各数${unit.toInt()}"))
                }
            }
            "pingte_zodiac" -> {
                selectedZodiacs.forEach { z ->
                    val nums = zodiacMap[z] ?: emptyList()
                    // Unlike special_zodiac, total_bet here is just the unit, not the unit times
                    // the zodiac's count of numbers.
                    bets.put(JSONObject().put("bet_type", "pingte_zodiac").put("zodiac", z)
                        .put("numbers", JSONArray(nums)).put("unit_bet", unit).put("total_bet", unit)
                        .put("raw", "平特 $z${unit.toInt()}"))
                }
            }
        }
        // When editing, the issue's existing bets are deleted before the save is posted, whatever the
        // delete's answer. If it deleted them and the save then fails, editText saves them back.
        val deleted = editIssue > 0 && ApiClient.deleteAuthRaw("/api/bets/$editIssue", token)?.optBoolean("success") == true
        val body = JSONObject().put("issue", currentIssue).put("bets", bets)
        val data = ApiClient.postAuthRaw("/api/bets/save", token, body)
        if (data?.optBoolean("success") == true) {
            // Every bet built above has a non-empty raw text, so the clipboard branch runs
            // whenever bets is non-empty.
            val rawTexts = (0 until bets.length()).map { bets.optJSONObject(it)?.optString("raw", "") ?: "" }.filter { it.isNotEmpty() }
            if (rawTexts.isNotEmpty()) {
                clipboardManager.setText(AnnotatedString(rawTexts.joinToString("\n")))
                setSaveMsg("保存成功!已复制到剪贴板")
            } else { setSaveMsg("保存成功!期号 $currentIssue") }
            setSelectedZodiacs(emptySet()); setSelectedNumbers(emptySet()); setUnitBet("")
            onSaved()
        } else {
            if (deleted) ApiClient.postAuthRaw("/api/bets/save", token, JSONObject().put("issue", editIssue).put("text", editText))
            setSaveMsg(data?.optString("error", "保存失败") ?: "保存失败")
        }
    } catch (e: Exception) { setSaveMsg("网络错误: ${e.message}") }
    // This also runs after a caught exception, so the saving flag is cleared either way.
    setSaving(false)
}
