/*
 * Keeps two ready-made composable lambdas in one object. Each draws a single white text label with
 * fixed padding and size. Both are built once, when the object is first used, and every reader
 * then gets the same instances.
 */
package com.solrinex.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The first label uses 24 dp horizontal padding and 14 sp text. The second uses 14 dp padding and
 * larger 18 sp text, so it takes less width around its single glyph.
 */
object ComposableSingletonsExoInlinePlayerKt {
    // Text label for the close button
    internal val lambda_1: (@Composable () -> Unit) = {
        Text(
            "\u5173\u95ed",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            color = Color.White,
            fontSize = 14.sp
        )
    }

    // Icon-style close button label
    internal val lambda_2: (@Composable () -> Unit) = {
        Text(
            "\u2715",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = Color.White,
            fontSize = 18.sp
        )
    }
}
