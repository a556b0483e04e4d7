/*
 * Boolean callback that forwards a swipe open change to writeOpenSwipeId: true writes this
 * conversation's id, false writes null.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.Conversation
import kotlin.jvm.internal.Lambda

internal class ClearSwipeOnClose(private val conversation: Conversation, private val openSwipeIdState: MutableState<Int?>) : Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(open: Boolean) {
        writeOpenSwipeId(openSwipeIdState, if (open) conversation.id else null)
    }
}
