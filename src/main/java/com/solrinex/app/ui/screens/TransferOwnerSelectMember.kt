/*
 * Stores the given member's id into the selected-id MutableState; calling it for another member
 * overwrites the earlier id.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.ChatMember

class TransferOwnerSelectMember(
    private val member: ChatMember,
    private val selectedIdDelegate: MutableState<Int?>
) {
    operator fun invoke() {
        selectedIdDelegate.value = member.id
    }
}
