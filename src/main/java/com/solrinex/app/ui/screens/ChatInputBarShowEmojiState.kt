/*
 * Each call returns a new MutableState starting at false, suited for use as a remember
 * initializer.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ChatInputBarShowEmojiState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
