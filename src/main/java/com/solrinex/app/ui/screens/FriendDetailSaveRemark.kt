/*
 * Sends the trimmed remark and phone to the view model. Its callback clears busy and closes the
 * edit dialog, and on success shows a toast, updates detail and reloads friends.
 */
package com.solrinex.app.ui.screens

internal fun saveFriendRemark(
    viewModel: com.solrinex.app.viewmodel.ChatViewModel,
    detail: androidx.compose.runtime.MutableState<com.solrinex.app.model.Friend>,
    remarkInput: androidx.compose.runtime.MutableState<String>,
    phoneInput: androidx.compose.runtime.MutableState<String>,
    context: android.content.Context,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    showEditRemark: androidx.compose.runtime.MutableState<Boolean>
) {
    viewModel.updateFriendRemark(detail.value.id, remarkInput.value.trim(), phoneInput.value.trim()) { ok ->
        busy.value = false
        showEditRemark.value = false
        if (ok) {
            android.widget.Toast.makeText(context, "已保存", android.widget.Toast.LENGTH_SHORT).show()
            // Copies the trimmed input into detail so the screen updates before the refresh
            // finishes. Blank input becomes null, so "  " stores no remark.
            detail.value = detail.value.copy(
                remark = remarkInput.value.trim().ifEmpty { null },
                phone = phoneInput.value.trim().ifEmpty { null }
            )
            viewModel.refreshFriends()
        } else {
            android.widget.Toast.makeText(context, "保存失败", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
