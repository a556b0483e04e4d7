/*
 * Toggles one size label in the shared selection. A selected label is removed and an unselected
 * one is added, so {A} with "A" gives an empty set.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleSize(
    private val selectedSizes: MutableState<Set<String>>
) : Function1<String, Unit> {
    override operator fun invoke(label: String) {
        // A new set is assigned instead of being mutated in place, so the state sees a changed
        // value.
        selectedSizes.value =
            if (selectedSizes.value.contains(label))
                selectedSizes.value - label
            else
                selectedSizes.value + label
    }
}
