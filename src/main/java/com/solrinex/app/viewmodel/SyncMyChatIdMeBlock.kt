package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient
import org.json.JSONObject

/**
 * Fetches /api/auth/me for the current user.
 */
suspend fun syncMyChatIdMeBlock(token: String): JSONObject =
    ChatApiClient.get("/api/auth/me", token)
