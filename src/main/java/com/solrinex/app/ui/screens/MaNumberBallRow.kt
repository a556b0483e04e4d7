/*
 * Lays out the ma7 numbers in a FlowRow, one PredictNumberBall each.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

import com.solrinex.app.ui.components.PredictNumberBall

internal class MaNumberBallRow(private val ma7: List<Int>) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // sorted() returns a new ascending list, leaving ma7's order untouched; duplicates each
        // get a ball.
        ma7.sorted().forEach { num ->
            PredictNumberBall(num)
        }
    }
}
