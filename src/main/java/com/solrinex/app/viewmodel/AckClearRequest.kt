/*
 * Sends the clear acknowledgement for token t, and discards any exception it throws.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

/** 向服务端发送清空回执，失败时忽略。 */
suspend fun ackClearRequest(t: String) {
    try { ChatApiClient.ackClear(t) } catch (_: Exception) {}
}
