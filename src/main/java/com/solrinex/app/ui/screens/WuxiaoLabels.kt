/*
 * Draws each string as a rounded chip in a FlowRow. An entry equal to drawnZ goes on a
 * themedMissRed() background with DrawnLabelWhite, and the others go on cardBg with
 * DrawnLabelColored.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.solrinex.app.ui.theme.themedMissRed

/** 标签列表，与开出值相同者高亮 (红底白字) */
@Composable
internal fun FlowRowScope.WuxiaoLabels(wuxiao: List<String>, drawnZ: String, cardBg: Color, textColor: Color) {
    for (z in wuxiao) {
        // For example, [a, b, a] with drawnZ "a" highlights both a chips, while an empty drawnZ
        // highlights none.
        if (drawnZ.isNotEmpty() && z == drawnZ) {
            Surface(shape = RoundedCornerShape(6.dp), color = themedMissRed()) {
                DrawnLabelWhite(z)
            }
        } else {
            Surface(shape = RoundedCornerShape(6.dp), color = cardBg) {
                DrawnLabelColored(z, textColor)
            }
        }
    }
}
