/*
 * Stores each account-field edit and clears errorMsg, so any stale error vanishes once the user
 * types.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class AccountChanged(
    private val account: MutableState<String>,
    private val errorMsg: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        account.value = it
        errorMsg.value = ""
    }
}
