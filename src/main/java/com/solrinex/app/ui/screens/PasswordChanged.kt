/*
 * Stores each password edit and clears errorMsg, so a stale error vanishes as the user types.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class PasswordChanged(
    private val password: MutableState<String>,
    private val errorMsg: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        password.value = it
        errorMsg.value = ""
    }
}
