/*
 * Sends a call summary (peer, direction, seconds, whether it connected) as an encrypted
 * call_record message over the WebSocket, and silently drops any failure.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.util.ChatCrypto
import org.json.JSONObject

internal suspend fun ChatViewModel.sendCallRecord(peerId: Int, direction: String, durSec: Int, connected: Boolean, gid: Int) {
    try {
        val payload = JSONObject()
            .put("peer_id", peerId)
            .put("direction", direction)
            .put("duration", durSec)
            .put("connected", connected)
            .toString()
        // The JSON is encrypted for gid. With no wsManager, nothing is sent and no error surfaces.
        val enc = ChatCrypto.encrypt(payload, gid)
        // The fourth and fifth parameters keep their defaults
        wsManager?.sendMessage(gid, "call_record", enc, isPrivate = currentGroupPrivateMode)
    } catch (_: Exception) {}
}
