/*
 * Click callback that flips the show-all-history flag, switching between expanded and collapsed
 * history each time it runs.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleHistoryExpanded(
    private val showAllHistory: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
                                                        showAllHistory.value = !showAllHistory.value
                                                    }
}
