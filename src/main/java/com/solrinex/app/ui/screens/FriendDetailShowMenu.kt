/*
 * Opens the menu by writing true to its visibility state. The hide-menu callback uses the same
 * setter to write false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun setShowMenu(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

class FriendDetailShowMenu(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
                override fun invoke() {
                    setShowMenu(showMenu, true)
                }
            }
