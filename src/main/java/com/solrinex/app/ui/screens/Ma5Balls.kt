/*
 * Shows each number as a PredictNumberBall inside a FlowRow.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

import com.solrinex.app.ui.components.PredictNumberBall

/** 号码球，按升序显示 */
@Composable
internal fun FlowRowScope.Ma5Balls(ma5: List<Int>) {
    // Sorting copies the list, so an input of [9, 3] shows as 3, 9.
    ma5.sorted().forEach { n ->
        PredictNumberBall(n)
    }
}
