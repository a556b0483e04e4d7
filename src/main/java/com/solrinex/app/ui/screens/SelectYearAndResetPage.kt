/*
 * Year chip callback that selects its bound year and resets the page index to zero, so paging
 * restarts for the newly selected year.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SelectYearAndResetPage(
    private val y: Int,
    private val selectedYear: MutableState<Int>,
    private val page: MutableIntState,
) : Function0<Unit> {
    override fun invoke() {
                                            selectedYear.value = y
                                            page.intValue = 0
                                        }
}
