/*
 * Renders each zodiac name as a rounded 6dp chip in a FlowRow, highlighting any name equal to
 * drawnZ. A highlighted chip gets a themedMissRed background with ZodiacLabelWhite text. Every
 * other chip uses cardBg with ZodiacLabelColored in textColor. Each label object is built and
 * invoked immediately inside the Surface content lambda.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.solrinex.app.ui.theme.themedMissRed

internal class ZodiacChipRow(
    private val zodiacs: List<String>,
    private val drawnZ: String,
    private val cardBg: Color,
    private val textColor: Color
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        zodiacs.forEach { z ->
            val isDrawn = drawnZ.isNotEmpty() && z == drawnZ
            if (isDrawn) {
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = themedMissRed(),
                    content = { ZodiacLabelWhite(z)() }
                )
            } else {
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = cardBg,
                    content = { ZodiacLabelColored(z, textColor)() }
                )
            }
        }
    }
}
