/*
 * Text field callback that copies each edit into the new password state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NewPasswordChange(
    private val newPwd: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        newPwd.value = it
    }
}
