/*
 * Copies each new toggle value into saveCredentials and leaves errorMsg alone, unlike the
 * text-field handlers.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class SaveCredentialsChanged(
    private val saveCredentials: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        saveCredentials.value = it
    }
}
