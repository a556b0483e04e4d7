/*
 * Shows a faded 13sp hint reading "default yesterday", at half the supplied color's alpha.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

class BetInputTabYesterdayLabel(private val dimColor: Color) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text("默认昨天", color = dimColor.copy(alpha = 0.5f), fontSize = 13.sp)
    }
}
