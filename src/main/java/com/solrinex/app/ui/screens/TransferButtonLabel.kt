/*
 * Shows the transfer label text in goldColor inside a RowScope, such as a button's content.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun androidx.compose.foundation.layout.RowScope.TransferButtonLabel(goldColor: Color) {
    Text("去转让", color = goldColor)
}
