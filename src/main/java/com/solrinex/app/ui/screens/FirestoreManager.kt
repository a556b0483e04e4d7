/*
 * Wraps the admin endpoints as suspend calls. The registration mode is read without a token, while
 * user listing, mode changes and approvals send AuthManager.token, or an empty string when none is
 * set. Reads turn failures into null or an empty list, and the writes discard the response, so
 * callers get no success signal.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import org.json.JSONObject

/**
 * The admin card's store: registration mode and user accounts. These are the records of the app's own
 * backend (GET /api/auth/reg-mode, the admin's /api/admin/users, /api/admin/reg-mode and
 * /api/admin/approve-registration), so every call goes through ApiClient with the logged-in token.
 */
object FirestoreManager {
    class Settings(val regMode: String)

    /** Null when the mode cannot be read. */
    suspend fun getSettings(): Settings? =
        ApiClient.getRaw("/api/auth/reg-mode").mapCatching { body ->
            Settings(JSONObject(body).getJSONObject("data").optString("mode", "open"))
        }.getOrNull()

    /** Every account as (id, username, status "pending"|"active"|"banned"); empty when refused or offline. */
    suspend fun getAllUsers(): List<Triple<Int, String, String>> {
        val json = ApiClient.getAuthRaw("/api/admin/users", AuthManager.token ?: "")
        // A null response, or one without a data array, gives an empty list.
        val arr = json?.optJSONArray("data") ?: return emptyList()
        return (0 until arr.length()).map { i ->
            val u = arr.getJSONObject(i)
            // A missing id reads as 0, and a missing status reads as active.
            Triple(u.optInt("id"), u.optString("username"), u.optString("status", "active"))
        }
    }

    suspend fun updateRegMode(mode: String) {
        ApiClient.postAuthRaw("/api/admin/reg-mode", AuthManager.token ?: "", JSONObject().put("mode", mode))
    }

    suspend fun approveUser(uid: Int) {
        ApiClient.postAuthRaw("/api/admin/approve-registration", AuthManager.token ?: "", JSONObject().put("user_id", uid))
    }
}
