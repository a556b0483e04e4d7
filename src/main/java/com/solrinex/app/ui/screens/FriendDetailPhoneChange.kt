/*
 * Writes each new phone field value into phoneInput, which FriendDetailSaveClick later passes on
 * to saveFriendRemark.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FriendDetailPhoneChange(
    private val phoneInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        phoneInput.value = it
    }
}
