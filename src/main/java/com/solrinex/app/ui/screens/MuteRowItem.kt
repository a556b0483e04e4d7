/*
 * Lazy-list item for the do-not-disturb switch: it reads mySettings for the current state and
 * passes changes to MuteToggleAction, which writes the "muted" setting.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class MuteRowItem(
    private val mySettings: MutableState<MyGroupSettings?>,
    private val coroutineScope: CoroutineScope,
    private val groupId: Int,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val settings = mySettings.value
        // While settings are still null the switch shows off.
        SwitchRow("消息免打扰", settings?.muted ?: false, MuteToggleAction(coroutineScope, groupId, mySettings))
    }
}
