/*
 * Draws one fixed Text in the dim color; the RowScope invoke operator lets an instance be used as
 * row content.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class TransferOwnerCancelLabel(
    private val dimColor: Color
) {
    @Composable
    operator fun RowScope.invoke() {
        Text("取消", color = dimColor)
    }
}
