package com.solrinex.app.ui.screens

import com.solrinex.app.network.ApiClient
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun saveTextBet(
    editIssue: Int,
    editText: String,
    token: String,
    onSaved: () -> Unit,
    setSaving: (Boolean) -> Unit,
    betText: String,
    setBetText: (String) -> Unit,
    currentIssue: Int,
    setSaveMsg: (String) -> Unit,
    setParsePreview: (JSONArray?) -> Unit,
) {
    setSaving(true)
    try {
        // The text is normalized before sending. The editor is updated only when normalization
        // changed it, so it shows what was sent.
        val fixed = autoFixGeShu(betText)
        if (fixed != betText) setBetText(fixed)
        // When editing, the issue's existing bets are deleted before the save is posted, whatever the
        // delete's answer. If it deleted them and the save then fails, editText saves them back.
        val deleted = editIssue > 0 && ApiClient.deleteAuthRaw("/api/bets/$editIssue", token)?.optBoolean("success") == true
        val body = JSONObject().put("issue", currentIssue).put("text", fixed)
        val data = ApiClient.postAuthRaw("/api/bets/save", token, body)
        if (data?.optBoolean("success") == true) {
            setSaveMsg("下单成功!期号 $currentIssue")
            // Input and preview are cleared only after a successful save.
            setBetText(""); setParsePreview(null); onSaved()
        } else {
            if (deleted) ApiClient.postAuthRaw("/api/bets/save", token, JSONObject().put("issue", editIssue).put("text", editText))
            setSaveMsg(data?.optString("error", "保存失败") ?: "保存失败")
        }
    } catch (e: Exception) { setSaveMsg("网络错误: ${e.message}") }
    setSaving(false)
}
