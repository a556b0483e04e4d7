/*
 * A friend-request result callback that discards both the success flag and the message.
 */
package com.solrinex.app.viewmodel

internal object SendFriendRequestAction : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, message: String) {
        // Result is ignored
    }
}
