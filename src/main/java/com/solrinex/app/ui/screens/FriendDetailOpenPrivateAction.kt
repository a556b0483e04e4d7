/*
 * Adapts a friend callback into a no-argument action that passes whatever friend detail holds when
 * invoked.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.Friend

/** Opens the private conversation for this friend. */
internal class FriendDetailOpenPrivateAction(
    private val onOpenPrivate: (Friend) -> Unit,
    private val detail: androidx.compose.runtime.MutableState<com.solrinex.app.model.Friend>
) : () -> Unit {
    
    override fun invoke() {
        onOpenPrivate(detail.value)
    }
}
