/*
 * Lazy-list item that shows the group announcement as a settings row and sends clicks through the
 * admin check in AnnouncementClickAction.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

internal class AnnouncementRowItem(
    private val groupInfo: MutableState<GroupInfoData?>,
    private val isAdmin: Boolean,
    private val viewModel: ChatViewModel,
    private val showAnnouncementDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading groupInfo state here makes the row recompose when the announcement changes; a
        // null group info or a null announcement both become an empty string.
        val ann = groupInfo.value?.announcement.orEmpty()
        // Blank text, including whitespace only, shows the placeholder instead of an empty value.
        val annDisplay = if (ann.isBlank()) "暂无公告" else ann
        SettingsRow(
            title = "群公告",
            value = annDisplay,
            showChevron = true,
            onClick = AnnouncementClickAction(isAdmin, viewModel, showAnnouncementDialog),
        )
    }
}
