/*
 * Stores each email edit and clears errorMsg, so a stale error vanishes as the user types.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class EmailChanged(
    private val email: MutableState<String>,
    private val errorMsg: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        email.value = it
        errorMsg.value = ""
    }
}
