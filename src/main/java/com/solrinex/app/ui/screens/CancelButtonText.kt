package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

/**
 * Label for the dialog's cancel button, drawn in dimColor.
 */
internal class CancelButtonText(private val dimColor: Color) : Function3<androidx.compose.foundation.layout.RowScope, androidx.compose.runtime.Composer, Int, kotlin.Unit> {
    override fun invoke(rowScope: androidx.compose.foundation.layout.RowScope, composer: androidx.compose.runtime.Composer, changed: Int) {
        // Skips when the caller reports no changes and skipping is allowed.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Uses the same guard as the end call, so trace events stay paired.
            if (isTraceInProgress()) {
                traceEventStart(1776338960, changed, -1, "com.solrinex.app.ui.screens.GroupDetailScreen.<anonymous>.<anonymous> (GroupDetailScreen.kt:610)")
            }
            Text(text = "取消", color = dimColor, composer = composer, changed = 0x6, tail = 0x1FFFA)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
