/*
 * Looks up the signed-in user's bet summary for one draw issue and, when that issue is judged with
 * a positive stake, publishes a ProfitResult to _profitPopup. It fetches the whole bet list and
 * scans it in order, so only the first entry whose issue matches is used. A missing token, failed
 * request or thrown exception ends quietly, with at most a log line.
 */
package com.solrinex.app.viewmodel

import android.util.Log
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager

suspend fun MainViewModel.checkProfitForIssue(issue: Int) {
    try {
        val token = AuthManager.token
        if (token.isNullOrEmpty()) return
        val result = ApiClient.getAuthRaw("/api/bets/list", token)
        if (result != null && result.optBoolean("success")) {
            val data = result.optJSONArray("data") ?: return
            for (i in 0 until data.length()) {
                val obj = data.getJSONObject(i)
                val betIssue = obj.optInt("issue")
                if (betIssue == issue) {
                    val totalBet = obj.optDouble("total_bet", 0.0)
                    val totalWin = obj.optDouble("total_win", 0.0)
                    val netProfit = obj.optDouble("net_profit", 0.0)
                    val status = obj.optString("status")
                    // A matching entry that is unjudged or has zero stake still ends the search at
                    // the return below, without showing a popup.
                    if (status == "judged" && totalBet > 0) {
                        _profitPopup.value = MainViewModel.ProfitResult(issue, totalBet, totalWin, netProfit)
                        Log.d("LSG_VM", "checkProfitForIssue: issue=$issue bet=$totalBet win=$totalWin net=$netProfit")
                    }
                    return
                }
            }
            // Reached only when the list holds no entry for this issue.
            Log.d("LSG_VM", "checkProfitForIssue: issue=$issue 无下注记录")
        }
    } catch (e: Exception) {
        Log.w("LSG_VM", "checkProfitForIssue: ${e.message}")
    }
}
