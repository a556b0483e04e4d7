/*
 * Fetches the current user's profile on the IO dispatcher and stores its id in AuthManager, taking
 * the id from a data object or from the top level.
 */
package com.solrinex.app.viewmodel

import android.util.Log
import com.solrinex.app.ui.theme.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun syncMyChatIdBlock(token: String) {
        try {
            val me = withContext(Dispatchers.IO) {
                syncMyChatIdMeBlock(token)
            }
            val data = me.optJSONObject("data") ?: me
            val id = data.optInt("id", 0)
            // A missing or non-positive id leaves the stored id unchanged.
            if (id > 0) {
                AuthManager.chatUserId = id
                Log.i("ChatVm", "syncMyChatId -> $id")
            }
        } catch (e: Exception) {
            Log.w("ChatVm", "syncMyChatId failed: ${e.message}")
        }
    }
