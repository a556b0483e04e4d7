/*
 * Click handler for the announcement row: admins open the announcement dialog by flipping shared
 * state, and everyone else gets a short toast saying only the owner or admins may edit.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

internal class AnnouncementClickAction(
    private val isAdmin: Boolean,
    private val viewModel: ChatViewModel,
    private val showAnnouncementDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Non-admins never set the flag, so the toast is their only feedback.
        if (isAdmin) showAnnouncementDialog.value = true
        else Toast.makeText(viewModel.context, "仅群主或群管理员可修改", Toast.LENGTH_SHORT).show()
    }
}
