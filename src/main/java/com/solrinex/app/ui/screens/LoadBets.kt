package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ApiClient
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

/**
 * A null response, an unsuccessful response or any exception other than cancellation marks the
 * token expired; bets keep their previous value then.
 */
suspend fun loadBets(
    token: String,
    bets: MutableState<List<JSONObject>>,
    tokenExpired: MutableState<Boolean>,
    loading: MutableState<Boolean>
) {
    try {
        val result = ApiClient.getAuthRaw("/api/bets/list", token)
        if (result != null && result.optBoolean("success")) {
            val arr = result.optJSONArray("data")
            bets.value = if (arr != null) (0 until arr.length()).map { arr.getJSONObject(it) } else emptyList()
        } else {
            tokenExpired.value = true
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        tokenExpired.value = true
    }
    // Reached on every path that throws an Exception except cancellation, which is rethrown above.
    loading.value = false
}
