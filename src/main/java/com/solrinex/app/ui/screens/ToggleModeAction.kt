/*
 * Flips between login and registration modes, clearing errorMsg and the second password so neither
 * carries over into the other mode.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class ToggleModeAction(
    private val isLoginMode: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val password2: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        isLoginMode.value = !isLoginMode.value
        errorMsg.value = ""
        password2.value = ""
    }
}
