/*
 * Stores each username edit and clears errorMsg, so a stale error vanishes as the user types.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class UsernameChanged(
    private val username: MutableState<String>,
    private val errorMsg: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        username.value = it
        errorMsg.value = ""
    }
}
