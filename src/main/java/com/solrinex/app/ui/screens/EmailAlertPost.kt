/*
 * Sends the email alert setting to the server as a string key-value pair, using the saved login
 * token.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import org.json.JSONObject

internal class EmailAlertPost(private val enabled: Boolean) {
    suspend fun post() {
        try {
            // With no token there is no user to sync for, so nothing is sent.
            val token = AuthManager.token ?: return
            val body = JSONObject()
                .put("key", "email_alert_enabled")
                .put("value", enabled.toString())
            ApiClient.postAuthRaw("/api/auth/settings", token, body)
        } catch (e: Exception) {
            // Sync failures are ignored; the local setting is already saved
        }
    }
}
