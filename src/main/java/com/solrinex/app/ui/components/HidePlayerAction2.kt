/*
 * Callable that sets the given player visibility state to false on every invoke.
 */
package com.solrinex.app.ui.components

import androidx.compose.runtime.MutableState

private class HidePlayerAction2(private val showPlayer: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showPlayer.value = false }
}
