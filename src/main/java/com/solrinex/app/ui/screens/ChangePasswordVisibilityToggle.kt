/*
 * Flips whether the password change form is shown and clears any leftover status message on each
 * flip.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChangePasswordVisibilityToggle(
    private val showChangePwd: MutableState<Boolean>,
    private val pwdMsg: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showChangePwd.value = !showChangePwd.value
        pwdMsg.value = ""
    }
}
