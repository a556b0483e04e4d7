/*
 * Result handler for saving a new nickname. The message always goes to the toast. Only on success
 * does the nickname state take newName and the dialog close, so a failed save leaves the dialog
 * open for another try.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ProfileSaveCallback(
    private val newName: String,
    private val toast: MutableState<String>,
    private val nickname: MutableState<String>,
    private val showNickDialog: MutableState<Boolean>,
) : (Boolean, String) -> Unit {

    override fun invoke(
        success: Boolean,
        msg: String,
    ) {
        toast.value = msg

        if (success) {
            nickname.value = newName

            showNickDialog.value = false
        }
    }
}
