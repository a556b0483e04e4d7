/*
 * Click handler that stores its fixed tab index in the shared selected-tab state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class SelectTabAction(private val index: Int, private val selectedTabDelegate: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        selectedTabDelegate.value = index
    }
}
