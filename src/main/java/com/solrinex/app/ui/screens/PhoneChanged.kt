/*
 * Stores each phone-number edit and clears errorMsg, so a stale error vanishes as the user types.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class PhoneChanged(
    private val phone: MutableState<String>,
    private val errorMsg: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        phone.value = it
        errorMsg.value = ""
    }
}
