/*
 * Saves a bet for an issue when invoked and resets the entry dialog on success. It sets
 * addBetSaving and sends the issue with the autoFixGeShu-normalised text to the save endpoint. On
 * success it reports whether that issue was already judged, clears the input state and calls
 * onSaved. A second coroutine closes the dialog after 1.5 seconds, but addBetSaving is cleared
 * without waiting for it.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

internal class BetInputTabSaveAction(
    private val scope: CoroutineScope,
    private val addBetSaving: MutableState<Boolean>,
    private val addBetMsg: MutableState<String>,
    private val token: String,
    private val onSaved: () -> Unit,
    private val addBetIssue: MutableState<String>,
    private val currentIssue: MutableState<Int>,
    private val addBetText: MutableState<String>,
    private val addBetPreview: MutableState<JSONArray?>,
    private val showAddBetDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        addBetSaving.value = true
        addBetMsg.value = ""
        scope.launch {
            try {
                // Without an explicit issue number, the bet goes to the previous issue
                val issue = addBetIssue.value.toIntOrNull() ?: (currentIssue.value - 1)
                val fixedText = autoFixGeShu(addBetText.value)
                val body = JSONObject().put("issue", issue).put("text", fixedText)
                val res = ApiClient.postAuthRaw("/api/bets/save", token, body)
                if (res?.optBoolean("success") == true) {
                    // A missing data object or judged field counts as not yet judged.
                    val judged = res.optJSONObject("data")?.optBoolean("judged", false) ?: false
                    addBetMsg.value =
                        if (judged) "✅ 补单成功！该期已开奖，已自动判定。"
                        else "✅ 补单成功！该期尚未开奖，待开奖后自动判定。"
                    addBetPreview.value = null
                    addBetText.value = ""
                    addBetIssue.value = ""
                    onSaved()
                    // Launched separately so the success message stays visible for 1500 ms before
                    // the dialog closes and the message clears.
                    scope.launch {
                        delay(1500)
                        showAddBetDialog.value = false
                        addBetMsg.value = ""
                    }
                } else {
                    addBetMsg.value = "❌ " + (res?.optString("error", "保存失败") ?: "保存失败")
                }
            } catch (e: Exception) {
                addBetMsg.value = "❌ 网络错误: " + e.message
            }
            // Reached on every path, including after exceptions, so saving is never left flagged
            // as in progress.
            addBetSaving.value = false
        }
    }
}
