/*
 * Draws the pin-chat switch as a lazy list item. It reads its checked state from the shared
 * settings holder and hands toggles to PinToggleAction with the same scope and group.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PinnedSwitchItem(
    private val mySettings: androidx.compose.runtime.MutableState<MyGroupSettings?>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val groupId: Int
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // While the settings holder is still null, the switch shows as off.
        SwitchRow(label = "置顶聊天", checked = mySettings.value?.pinned ?: false, onCheckedChange = PinToggleAction(coroutineScope, groupId, mySettings))
    }
}
