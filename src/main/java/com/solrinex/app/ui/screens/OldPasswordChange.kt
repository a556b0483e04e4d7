/*
 * Text field callback that copies each edit into the old password state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OldPasswordChange(
    private val oldPwd: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        oldPwd.value = it
    }
}
