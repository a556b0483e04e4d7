/*
 * Flips the shared original flag on each call by reading and then writing the same state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatInputBarToggleOriginal(
    private val pendingImageOriginal: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        pendingImageOriginal.value = !pendingImageOriginal.value
    }
}
