/*
 * Hint text for the year input that recomposes when selectedYear changes. A value of 0 shows the
 * first example set, and any other value shows the second.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class YearHintText(
    private val selectedYear: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
                        Text(
                            text = if (selectedYear.value == 0) "如: 211 或 2025111" else "如: 111 或 2025111",
                            fontSize = 11.sp,
                        )
                    }
}
