/*
 * Fetches the registration mode into regMode; a failed request or a thrown exception, such as
 * malformed JSON, leaves regMode unchanged.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ApiClient
import org.json.JSONObject

suspend fun loadRegMode(regMode: MutableState<String>) {
    try {
        val result = ApiClient.getRaw("/api/auth/reg-mode")
        result.onSuccess { body ->
            val json = JSONObject(body)
            val data = json.optJSONObject("data")
            // A missing data object or mode key yields "open".
            regMode.value = data?.optString("mode", "open") ?: "open"
        }
    } catch (_: Exception) {}
}
