/*
 * Draws the save-to-contacts switch as a lazy list item. Its checked state comes from the shared
 * settings holder, and toggles go to SavedSwitchChange.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SavedSwitchItem(
    private val mySettings: androidx.compose.runtime.MutableState<MyGroupSettings?>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val groupId: Int
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // While the settings holder is still null, the switch shows as off.
        SwitchRow(label = "保存到通讯录", checked = mySettings.value?.saved ?: false, onCheckedChange = SavedSwitchChange(coroutineScope, groupId, mySettings))
    }
}
