/*
 * Click handler that launches a password change request in the given scope, sharing the form's
 * loading, input and message state with it.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChangePasswordClick(
    private val scope: CoroutineScope,
    private val pwdLoading: MutableState<Boolean>,
    private val oldPwd: MutableState<String>,
    private val newPwd: MutableState<String>,
    private val pwdMsg: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Does nothing while a request holds the loading flag, which the request sets and clears.
        if (pwdLoading.value) return
        scope.launch { ChangePasswordRequest(pwdLoading, oldPwd, newPwd, pwdMsg).run() }
    }
}
