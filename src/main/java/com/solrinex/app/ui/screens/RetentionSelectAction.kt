package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.ui.theme.AuthManager

/** Retention option select action: store in AuthManager, then update local state. */
internal class RetentionSelectAction(
    private val sec: Int,
    private val currentRetention: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Stored before the local state changes, so if storing throws, the shown selection stays
        // unchanged.
        AuthManager.setPrivateRetentionSeconds(sec)
        currentRetention.value = sec
    }
}
