/*
 * Clears only the chosen friend and leaves any deleting flag as it is.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.model.Friend

internal class ClearDeleteTargetAction(
    private val deleteTarget: MutableState<Friend?>,
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = null
    }
}
