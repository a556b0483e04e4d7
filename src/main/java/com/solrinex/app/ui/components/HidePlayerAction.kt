/*
 * Callable that hides the player by setting the shared visibility state to false.
 */
package com.solrinex.app.ui.components

import androidx.compose.runtime.MutableState

private class HidePlayerAction(private val showPlayer: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showPlayer.value = false }
}
