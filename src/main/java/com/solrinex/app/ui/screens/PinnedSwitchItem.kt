package com.solrinex.app.ui.screens

import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Row for the pinned switch, backed by the shared mySettings state.
 */
internal class PinnedSwitchItem(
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
                traceEventStart(384795212, changed, -1, "com.solrinex.app.ui.screens.GroupDetailScreen.<anonymous>.<anonymous>.<anonymous> (GroupDetailScreen.kt:361)")
            }
            // Shows unchecked while mySettings holds null.
            SwitchRow(label = "置顶聊天", checked = mySettings.value?.pinned ?: false, onCheckedChange = PinnedChangeAction(coroutineScope, groupId, mySettings), composer = composer, changed = 0x6)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
