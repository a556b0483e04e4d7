/*
 * Lazy-list item that draws a thin divider in the given color, faded to 15% opacity.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class DimDividerItem(private val dimColor: Color) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // copy keeps the color's RGB and replaces only alpha, so even an opaque color comes out
        // faint.
        androidx.compose.material3.HorizontalDivider(color = dimColor.copy(alpha = 0.15f))
    }
}
