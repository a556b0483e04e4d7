/*
 * Picks the toast by exact match: only "video" gets the video toast, and any other type gets the
 * voice one.
 */
package com.solrinex.app.ui.screens

import android.content.Context

/** Call entry of the friend page ("audio" or "video"). Calls are not built yet: it shows the in-development toast. */
object CallNav {
    fun call(context: Context, type: String, scope: String) {
        if (type == "video") FriendDetailVideoCallToast(context)() else FriendDetailVoiceCallToast(context)()
    }
}
