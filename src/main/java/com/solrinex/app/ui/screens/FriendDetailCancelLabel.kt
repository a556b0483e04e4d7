/*
 * Draws a fixed text label in the injected dim color. It can only be called with a RowScope
 * receiver, such as a button's content slot.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class FriendDetailCancelLabel(
    private val dimColor: Color
) {
    @Composable
    operator fun RowScope.invoke() {
        Text("取消", color = dimColor)
    }
}
