/*
 * Provides two shared composable lambdas, each drawing one white 18 sp text label. Both are kept
 * in a singleton object, so each one is created only once.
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
 * Both labels use the same 10 dp by 6 dp padding and the same font size, so they differ only in
 * their string. Side by side, they keep matching heights.
 */
object ComposableSingletonsInlineWebViewKt {
    // Close button label
    internal val lambda_1: (@Composable () -> Unit) = {
        Text(
            "\u2715",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = Color.White,
            fontSize = 18.sp
        )
    }

    // Reload button label
    internal val lambda_2: (@Composable () -> Unit) = {
        Text(
            "\u27f3",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = Color.White,
            fontSize = 18.sp
        )
    }
}
