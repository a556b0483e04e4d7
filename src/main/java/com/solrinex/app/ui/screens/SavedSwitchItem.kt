package com.solrinex.app.ui.screens

import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Row for the save-to-contacts switch, backed by the shared mySettings state.
 */
internal class SavedSwitchItem(
    private val mySettings: androidx.compose.runtime.MutableState<MyGroupSettings?>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val groupId: Int
) : Function3<androidx.compose.foundation.lazy.LazyItemScope, androidx.compose.runtime.Composer, Int, kotlin.Unit> {
    override fun invoke(itemScope: androidx.compose.foundation.lazy.LazyItemScope, composer: androidx.compose.runtime.Composer, changed: Int) {
        // Nothing changed and skipping is allowed, so the previously drawn row is kept.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Uses the same guard as the end call, so trace events stay paired.
            if (isTraceInProgress()) {
                traceEventStart(308956651, changed, -1, "com.solrinex.app.ui.screens.GroupDetailScreen.<anonymous>.<anonymous>.<anonymous> (GroupDetailScreen.kt:364)")
            }
            // Shows unchecked while mySettings holds null. Toggles go to SavedSwitchChange.
            SwitchRow(label = "保存到通讯录", checked = mySettings.value?.saved ?: false, onCheckedChange = SavedSwitchChange(coroutineScope, groupId, mySettings), composer = composer, changed = 0x6)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
