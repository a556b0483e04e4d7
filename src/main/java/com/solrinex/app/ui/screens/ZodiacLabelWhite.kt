/*
 * Composable object that draws a zodiac name in bold white 22sp with the shared 10dp by 4dp
 * padding. ZodiacChipRow places it on the red chip of the drawn name.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ZodiacLabelWhite(private val z: String) {
    @Composable
    operator fun invoke() {
        // Fixed white relies on the surrounding Surface for a contrasting background.
        Text(
            z,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
