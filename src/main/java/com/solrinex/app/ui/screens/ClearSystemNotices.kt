/*
 * Turns the view model's clearSystemNotices call into a plain () -> Unit callback object.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.ChatViewModel

// жё…з©әзі»з»ҹж¶ҲжҒҜ
internal class ClearSystemNotices(private val viewModel: ChatViewModel) : () -> Unit {
    override fun invoke() { viewModel.clearSystemNotices() }
}
