/*
 * Click handler for the group-name row, using the same admin gate as the announcement action:
 * admins get the rename dialog, and others get a toast.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

internal class RenameClickAction(
    private val isAdmin: Boolean,
    private val viewModel: ChatViewModel,
    private val showRenameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (isAdmin) showRenameDialog.value = true
        else Toast.makeText(viewModel.context, "仅群主或群管理员可修改", Toast.LENGTH_SHORT).show()
    }
}
