/*
 * When invoked, passes the captured timestamp to the view model's deleteSystemNotice and changes
 * no menu state.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.ChatViewModel

/** 删除指定时间的系统通知。 */
internal class RemoveNoticeAction(
    private val viewModel: ChatViewModel,
    private val time: Long
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteSystemNotice(time)
    }
}
