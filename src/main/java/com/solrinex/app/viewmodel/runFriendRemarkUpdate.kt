/*
 * Sends a friend's remark and phone to the server, reporting only success or failure to onDone
 * with no error detail.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

internal suspend fun runFriendRemarkUpdate(t: String, friendId: Int, remark: String?, phone: String?, onDone: (Boolean) -> Unit) {
    try {
        // A null remark or phone is sent as an empty string.
        ChatApiClient.updateFriendRemark(t, friendId, remark.orEmpty(), phone.orEmpty())
        onDone(true)
    } catch (_: Exception) {
        onDone(false)
    }
}
