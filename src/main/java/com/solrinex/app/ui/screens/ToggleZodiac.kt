/*
 * Toggles one zodiac name in the shared selection. A selected name is removed and an unselected
 * one is added, so {A} with "B" gives {A, B}.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleZodiac(
    private val selectedZodiacs: MutableState<Set<String>>
) : Function1<String, Unit> {
    override operator fun invoke(name: String) {
        // A new set is assigned instead of being mutated in place, so the state sees a changed
        // value.
        selectedZodiacs.value =
            if (selectedZodiacs.value.contains(name))
                selectedZodiacs.value - name
            else
                selectedZodiacs.value + name
    }
}
