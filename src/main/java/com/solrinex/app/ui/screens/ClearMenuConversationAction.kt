/*
 * Zero-argument callback that passes null and the shared menu-conversation state to
 * writeMenuConversation each time it is invoked.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.Conversation
import kotlin.jvm.internal.Lambda

internal class ClearMenuConversationAction(private val menuConvState: MutableState<Conversation?>) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        writeMenuConversation(menuConvState, null)
    }
}
