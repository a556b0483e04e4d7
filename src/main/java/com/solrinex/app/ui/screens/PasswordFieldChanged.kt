/*
 * Writes each password-field edit into password and clears errorMsg, removing any stale error on
 * typing.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class PasswordFieldChanged(
    private val password: MutableState<String>,
    private val errorMsg: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        password.value = it
        errorMsg.value = ""
    }
}
