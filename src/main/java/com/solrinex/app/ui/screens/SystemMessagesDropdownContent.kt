package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.solrinex.app.viewmodel.ChatViewModel

/**
 * 更多菜单（DropdownMenu）的内容：删除项。
 */
internal class SystemMessagesDropdownContent(
    private val viewModel: ChatViewModel,
    private val time: Long,
    private val showMenu: MutableState<Boolean>
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(dropdownColumn: ColumnScope, composer: Composer, `$changed`: Int) {
        // The body runs unless the composer is skipping and the masked change flags equal 16.
        if (`$changed` and 0x51 != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -222445300,
                    `$changed`,
                    -1,
                    "com.solrinex.app.ui.screens.SystemMessagesScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SystemMessagesScreen.kt:141)"
                )
            }
            // Each run builds a new click action bound to this notice's time and menu state.
            DropdownMenuItem(
                text = `ComposableSingletons$SystemMessagesScreenKt`.`lambda-1`,
                onClick = RemoveNoticeAndHideMenuAction(viewModel, time, showMenu),
            )
            // Pairs with the trace start above, so events stay balanced.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping reuses the previous output for the whole group.
            composer.skipToGroupEnd()
        }
    }
}
