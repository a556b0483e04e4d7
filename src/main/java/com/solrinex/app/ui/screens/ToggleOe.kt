/*
 * Toggles one odd/even entry in the shared selection. A present value is removed and an absent one
 * is added, so an empty set with "A" gives {A}.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleOe(
    private val selectedOEs: MutableState<Set<String>>
) : Function1<String, Unit> {
    override operator fun invoke(oe: String) {
        // A new set is assigned instead of being mutated in place, so the state sees a changed
        // value.
        selectedOEs.value =
            if (selectedOEs.value.contains(oe))
                selectedOEs.value - oe
            else
                selectedOEs.value + oe
    }
}
