/*
 * Click handler that inverts the shared showAll flag, so readers of that flag recompose.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleShowAllAction(private val showAll: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAll.value = !showAll.value
    }
}
