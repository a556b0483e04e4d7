package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Returns a setter that stores every edited value into linkOldPwd.
 */
private fun SetLinkOldPwdAction(linkOldPwd: MutableState<String>): (String) -> Unit {
    return { linkOldPwd.value = it }
}
