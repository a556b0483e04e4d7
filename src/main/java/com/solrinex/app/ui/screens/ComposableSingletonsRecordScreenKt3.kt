/*
 * Supplies a second badge label, 🔷 半准, styled exactly like lambda_10 in white 12sp bold with the
 * same padding, so only the text and key differ.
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

internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1515589770,
    tracked = false
) @Composable {
    // As with lambda_10, 6dp of horizontal padding per side adds 12dp of width and 2dp of vertical
    // padding adds 4dp of height, so the two badges share the same inset.
    Text(
        text = "🔷 半准",
        modifier = Modifier.padding(
            horizontal = 6.dp,
            vertical = 2.dp
        ),
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
} as Function2<Composer, Int, Unit>
