/*
 * Writes each new remark field value into remarkInput, which FriendDetailSaveClick later passes on
 * to saveFriendRemark.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FriendDetailRemarkChange(
    private val remarkInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        remarkInput.value = it
    }
}
