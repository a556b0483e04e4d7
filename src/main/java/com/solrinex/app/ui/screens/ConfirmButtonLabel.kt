package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Label composable for nickname dialog confirm button ("确定"), gold color. */
internal class ConfirmButtonLabel(
    private val goldColor: Color,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The RowScope argument is unused, and the label text is fixed while only its color
        // varies.
        Text("确定", color = goldColor)
    }
}
