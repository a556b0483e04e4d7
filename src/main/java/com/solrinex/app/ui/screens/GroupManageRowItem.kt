/*
 * Adds a group-management settings row to a lazy list item only for admins, and passes
 * onOpenGroupManage on to SettingsRow.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class GroupManageRowItem(private val isAdmin: Boolean, private val onOpenGroupManage: () -> Unit) {
    @Composable fun LazyItemScope.Content() {
        // Group manage (admin only)
        if (isAdmin) {
            SettingsRow("群管理", "", true, onOpenGroupManage)
        }
    }
}
