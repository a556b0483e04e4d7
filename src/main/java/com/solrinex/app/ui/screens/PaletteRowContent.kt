/*
 * Draws one 42dp circular swatch per palette colour string; tapping a swatch writes its string to
 * the shared selColor state, and because the check-mark test reads that state, recomposition moves
 * the mark to the new choice.
 */
package com.solrinex.app.ui.screens

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Colour swatches of the background picker; the selected swatch shows a check mark. */
@OptIn(ExperimentalLayoutApi::class)
class PaletteRowContent(private val palette: List<String>, private val selColor: MutableState<String>) {
    @Composable
    operator fun invoke(flowRow: FlowRowScope) {
        for (c in palette) {
            // Each entry goes through parseColor, which throws on formats it can't read, so every
            // entry must be a form it accepts, such as "#FF8800".
            Box(
                modifier = Modifier
                    .padding(4.dp)
                    .size(42.dp)
                    .clip(CircleShape)
                    .background(Color(AndroidColor.parseColor(c)))
                    .clickable { selColor.value = c },
                contentAlignment = Alignment.Center
            ) {
                // Exact string equality, so "#ff8800" and "#FF8800" count as different choices,
                // and duplicate entries would both show the mark.
                if (selColor.value == c) {
                    Text("\u2713", color = Color.Black, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
