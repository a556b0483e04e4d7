/*
 * Click callback that starts a full history sync on a view model that cannot be null.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.ChatViewModel

/** Click callback for sync-all-history button. */
internal class SyncAllHistoryAction(
    private val chatVm: ChatViewModel,
) : () -> Unit {
    override fun invoke() {
        chatVm.syncAllHistory()
    }
}
