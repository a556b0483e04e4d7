/*
 * Fills a dropdown with three friend actions. Each click first closes the menu through showMenu,
 * then raises one flag that the caller watches to open the edit, block-confirm or delete-confirm
 * dialog. The menu only sets shared state and performs no action itself.
 */
package com.solrinex.app.ui.screens

@androidx.compose.runtime.Composable
internal fun androidx.compose.foundation.layout.ColumnScope.FriendDetailMenuContent(
    textColor: androidx.compose.ui.graphics.Color,
    showMenu: androidx.compose.runtime.MutableState<Boolean>,
    detail: androidx.compose.runtime.MutableState<com.solrinex.app.model.Friend>,
    remarkInput: androidx.compose.runtime.MutableState<String>,
    phoneInput: androidx.compose.runtime.MutableState<String>,
    showEditRemark: androidx.compose.runtime.MutableState<Boolean>,
    showBlockConfirm: androidx.compose.runtime.MutableState<Boolean>,
    showDeleteConfirm: androidx.compose.runtime.MutableState<Boolean>
) {
    androidx.compose.material3.DropdownMenuItem(
        text = { androidx.compose.material3.Text("编辑备注", color = textColor) },
        onClick = { showMenu.value = false
            remarkInput.value = detail.value.remark.orEmpty()
            phoneInput.value = detail.value.phone.orEmpty()
            showEditRemark.value = true }
    )
    androidx.compose.material3.DropdownMenuItem(
        text = { androidx.compose.material3.Text("拉黑", color = textColor) },
        onClick = { showMenu.value = false; showBlockConfirm.value = true }
    )
    androidx.compose.material3.DropdownMenuItem(
        text = { androidx.compose.material3.Text("删除好友") },
        onClick = { showMenu.value = false; showDeleteConfirm.value = true }
    )
}
