/*
 * Renders a button's close label as Text, tinted with the dim color given at construction, inside
 * a RowScope.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ChatRoomScreenCloseButtonText(
    private val dimColor: Color
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text("关闭", color = dimColor)
    }
}
