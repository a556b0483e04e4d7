/*
 * A fixed-text label; any styling beyond the default comes from the enclosing button.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the clear button in BetInputTabActionRow; its colour comes from the button.
 */
@Composable
internal fun BetInputTabActionLabel() {
    Text("清空")
}
