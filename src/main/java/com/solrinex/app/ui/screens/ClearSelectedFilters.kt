/*
 * Resets every filter selection at once: invoking it replaces all five shared selection sets with
 * empty sets, so any Compose code reading those states recomposes with nothing selected.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearSelectedFilters(
    private val selectedZodiacs: MutableState<Set<String>>,
    private val selectedColors: MutableState<Set<String>>,
    private val selectedOEs: MutableState<Set<String>>,
    private val selectedSizes: MutableState<Set<String>>,
    private val selectedCombos: MutableState<Set<String>>
) : Function0<Unit> {
    override operator fun invoke() {
        selectedZodiacs.value = emptySet()
        selectedColors.value = emptySet()
        selectedOEs.value = emptySet()
        selectedSizes.value = emptySet()
        selectedCombos.value = emptySet()
    }
}
