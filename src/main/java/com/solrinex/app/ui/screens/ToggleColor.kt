/*
 * Toggles one color in the shared selection. A selected name is removed and an unselected one is
 * added, so {A} with "B" gives {A, B}.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleColor(
    private val selectedColors: MutableState<Set<String>>
) : Function1<String, Unit> {
    override operator fun invoke(name: String) {
        // A new set is assigned instead of being mutated in place, so the state sees a changed
        // value.
        selectedColors.value =
            if (selectedColors.value.contains(name))
                selectedColors.value - name
            else
                selectedColors.value + name
    }
}
