/*
 * Hides the more-options menu and then deletes the notice at the captured timestamp; the
 * dropdown's delete item uses it.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

/** 收起更多菜单并删除该通知。 */
internal class RemoveNoticeAndHideMenuAction(
    private val viewModel: ChatViewModel,
    private val time: Long,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        viewModel.deleteSystemNotice(time)
    }
}
