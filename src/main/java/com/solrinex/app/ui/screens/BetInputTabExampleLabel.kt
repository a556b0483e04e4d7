/*
 * Shows a faded hint of example bet entries at half the supplied color's alpha and 11sp.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

class BetInputTabExampleLabel(private val dimColor: Color) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The embedded newlines split the hint into a heading line and three example lines.
        Text("例如：\n平特鼠50\n特码马牛各20\n25 36 08各数30", color = dimColor.copy(alpha = 0.5f), fontSize = 11.sp)
    }
}
