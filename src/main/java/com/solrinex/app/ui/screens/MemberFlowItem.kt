/*
 * Places the group member section in a lazy list item as a wrapping, full-width row. All of the
 * row's content comes from MemberListContent, which receives every value this class holds. The
 * dialog flags are passed as shared MutableState, not copies, so any writes to them reach whoever
 * owns that state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.solrinex.app.model.ChatMember

internal class MemberFlowItem(private val ownerId: Int, private val members: List<ChatMember>, private val isAdmin: Boolean, private val groupInfo: MutableState<GroupInfoData?>, private val textColor: Color, private val goldColor: Color, private val showInviteDialog: MutableState<Boolean>, private val dimColor: Color, private val showRemoveDialog: MutableState<Boolean>, private val dangerColor: Color) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable fun LazyItemScope.Content() {
        // FlowRow moves children to a new line when the width runs out. Items start at the left,
        // and wrapped lines sit 4 dp apart.
        androidx.compose.foundation.layout.FlowRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The arguments are positional, so their order must match MemberListContent's
            // parameters. The two Color values in a row would not be caught if they were swapped.
            MemberListContent(ownerId, members, isAdmin, groupInfo, textColor, goldColor, showInviteDialog, dimColor, showRemoveDialog, dangerColor)
        }
    }
}
