/*
 * Draws a fixed text label in the injected danger color. It can only be called with a RowScope
 * receiver, such as a button's content slot.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class GroupDismissLabel(
    private val dangerColor: Color
) {
    @Composable
    operator fun RowScope.invoke() {
        Text("解散", color = dangerColor)
    }
}
