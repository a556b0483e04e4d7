/*
 * Removal completion callback: a false result calls viewModel.refreshConversations(), and a true
 * result does nothing.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.ChatViewModel
import kotlin.jvm.internal.Lambda

internal class RefreshOnFalse(private val viewModel: ChatViewModel) : Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (!success) viewModel.refreshConversations()
    }
}
