/*
 * Passes the invisible-mode flag to the chat API and ignores any exception it throws.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

suspend fun setInvisibleBlock(t: String, on: Boolean) {
        try { ChatApiClient.setInvisible(t, on) } catch (_: Exception) {}
    }
