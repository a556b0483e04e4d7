/*
 * Lazy-list item showing the user's own remark for this group, with a placeholder when unset, and
 * opening the remark dialog on click.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class RemarkRowItem(
    private val mySettings: MutableState<MyGroupSettings?>,
    private val showRemarkDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A null settings object and a null remark both collapse to empty, so the placeholder also
        // covers the loading state.
        val remark = mySettings.value?.remark.orEmpty()
        val remarkDisplay = if (remark.isBlank()) "未设置" else remark
        SettingsRow(
            title = "备注",
            value = remarkDisplay,
            showChevron = true,
            onClick = remember { RemarkClickAction(showRemarkDialog) },
        )
    }
}
