/*
 * Toggles one combo in the shared selection. A selected name is removed and an unselected one is
 * added, so {A, B} with "A" gives {B}.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleCombo(
    private val selectedCombos: MutableState<Set<String>>
) : Function1<String, Unit> {
    override operator fun invoke(name: String) {
        // A new set is assigned instead of being mutated in place, so the state sees a changed
        // value.
        selectedCombos.value =
            if (selectedCombos.value.contains(name))
                selectedCombos.value - name
            else
                selectedCombos.value + name
    }
}
