/*
 * Parses the bet text on the server when invoked and feeds the result back through shared Compose
 * state. It sets addBetParsing and clears addBetMsg. It then launches a coroutine that normalises
 * the text with autoFixGeShu, posts it to the parse endpoint, and fills in either the preview and
 * total or an error message. The parsing flag is cleared at the end whether the call succeeded,
 * failed or threw.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

internal class BetInputTabParseAction(
    private val scope: CoroutineScope,
    private val addBetParsing: MutableState<Boolean>,
    private val addBetMsg: MutableState<String>,
    private val token: String,
    private val addBetText: MutableState<String>,
    private val addBetPreview: MutableState<JSONArray?>,
    private val addBetTotal: MutableState<Double>,
) : () -> Unit {
    override fun invoke() {
        addBetParsing.value = true
        addBetMsg.value = ""
        scope.launch {
            try {
                val fixedText = autoFixGeShu(addBetText.value)
                // Writes the text back only when autoFixGeShu changed it, so the field shows
                // exactly what was sent.
                if (fixedText != addBetText.value) {
                    addBetText.value = fixedText
                }
                val body = JSONObject().put("text", fixedText)
                val res = ApiClient.postAuthRaw("/api/bets/parse", token, body)
                // A null response and a missing or false success flag both take the error branch,
                // leaving any earlier preview in place.
                if (res?.optBoolean("success") == true) {
                    val betsArr = res.optJSONObject("data")?.optJSONArray("bets")
                    if (betsArr == null || betsArr.length() == 0) {
                        addBetMsg.value = "❌ 无法解析，请检查格式"
                    } else {
                        addBetPreview.value = betsArr
                        addBetTotal.value = res.optJSONObject("data")?.optDouble("total_bet", 0.0) ?: 0.0
                    }
                } else {
                    addBetMsg.value = "❌ " + (res?.optString("error", "解析失败") ?: "解析失败")
                }
            } catch (e: Exception) {
                addBetMsg.value = "❌ 网络错误: " + e.message
            }
            addBetParsing.value = false
        }
    }
}
