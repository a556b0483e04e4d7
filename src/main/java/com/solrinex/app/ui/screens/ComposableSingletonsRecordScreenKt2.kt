/*
 * Supplies a fixed badge label, ✅ 准, in white 12sp bold text with small padding, and because it
 * takes no scope it can fill any plain content slot.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -2091442719,
    tracked = false
) @Composable {
    // The padding is applied to the Text itself, so 6dp on each side adds 12dp of width and 2dp
    // above and below adds 4dp of height around the glyphs.
    Text(
        text = "✅ 准",
        modifier = Modifier.padding(
            horizontal = 6.dp,
            vertical = 2.dp
        ),
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
} as Function2<Composer, Int, Unit>
