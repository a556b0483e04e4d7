package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Label composable for nickname dialog cancel button ("取消"), dim color. */
internal class CancelButtonLabel(
    private val dimColor: Color,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // This matches ConfirmButtonLabel except for the fixed text and the passed color.
        Text("取消", color = dimColor)
    }
}
