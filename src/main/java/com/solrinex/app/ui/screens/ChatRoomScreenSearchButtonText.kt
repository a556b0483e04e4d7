/*
 * Renders a button's search label as Text, tinted with the gold color given at construction,
 * inside a RowScope.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ChatRoomScreenSearchButtonText(
    private val goldColor: Color
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text("搜索", color = goldColor)
    }
}
