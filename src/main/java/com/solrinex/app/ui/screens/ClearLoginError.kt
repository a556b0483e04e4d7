/*
 * Clears the shared login error by setting its state to null.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class ClearLoginError(
    private val loginError: MutableState<String?>
) : () -> kotlin.Unit {
    
    override fun invoke() {
        loginError.value = null
    }
}
