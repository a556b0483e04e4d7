/*
 * Label for the sync button, built from a snapshot of the sync state. While syncing it shows the
 * progress number, and otherwise it shows the idle prompt.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Button label showing sync status and percentage. */
internal class SyncButtonLabel(
    private val syncing: Boolean,
    private val syncProg: Int,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // syncProg is printed as it is, so 42 gives the in-progress text followed by 42%, and
        // nothing clamps it here.
        Text(
            text = if (syncing) "同步中 ${syncProg}%" else "📥 一键同步历史消息",
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
