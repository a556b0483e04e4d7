package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.solrinex.app.model.Conversation
import kotlin.jvm.internal.Lambda

// Arity includes the Composer and changed-flags parameters added by the Compose compiler.
internal class PinLabelContent(private val conversation: Conversation) : Lambda<Unit>(2), @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The label follows conversation.pinned, so it always offers the opposite of the current
        // pin state.
        Text(if (conversation.pinned) "取消置顶" else "置顶会话")
    }
}
