/*
 * Stores each second-password edit and clears errorMsg, so a stale error vanishes as the user
 * types.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class Password2Changed(
    private val password2: MutableState<String>,
    private val errorMsg: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        password2.value = it
        errorMsg.value = ""
    }
}
