/*
 * Resets both pieces of delete state together: turns the deleting flag off and drops the chosen
 * friend.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.model.Friend

internal class ClearDeleteStateAction(
    private val deleting: MutableState<Boolean>,
    private val deleteTarget: MutableState<Friend?>,
) : () -> Unit {
    override fun invoke() {
        deleting.value = false
        deleteTarget.value = null
    }
}
