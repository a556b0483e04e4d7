/*
 * Loads bet stats into caller-owned state; a failed, unsuccessful or null response sets
 * tokenExpired, and loading is cleared on every exit.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ApiClient
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

suspend fun fetchStats(
    token: String,
    stats: MutableState<JSONObject?>,
    tokenExpired: MutableState<Boolean>,
    loading: MutableState<Boolean>
) {
    try {
        val r = ApiClient.getAuthRaw("/api/bets/stats", token)
        if (r?.optBoolean("success") == true) {
            // Stats becomes null if the response lacks a data object.
            stats.value = r.optJSONObject("data")
        } else {
            tokenExpired.value = true
        }
    } catch (e: CancellationException) {
        // Cleared before rethrowing, because the rethrow skips the final reset below.
        loading.value = false
        throw e
    } catch (e: Exception) {
        tokenExpired.value = true
    }
    loading.value = false
}
