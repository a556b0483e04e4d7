/*
 * Renders a button's confirm label as Text, tinted with the gold color given at construction,
 * inside a RowScope.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ChatRoomScreenConfirmButtonText(
    private val goldColor: Color
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text("确定", color = goldColor)
    }
}
