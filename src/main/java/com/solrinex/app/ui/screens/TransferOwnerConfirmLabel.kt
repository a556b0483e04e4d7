/*
 * Draws the confirm label as RowScope content; because it reads the selected-id MutableState
 * during composition, Compose recomposes it and swaps the color whenever that id is set or
 * cleared.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class TransferOwnerConfirmLabel(
    private val goldColor: Color,
    private val dimColor: Color,
    private val selectedIdDelegate: MutableState<Int?>
) {
    // Highlighted only once a member has been selected.
    @Composable
    operator fun RowScope.invoke() {
        Text(
            "确认转让",
            color = if (selectedIdDelegate.value != null) goldColor else dimColor
        )
    }
}
