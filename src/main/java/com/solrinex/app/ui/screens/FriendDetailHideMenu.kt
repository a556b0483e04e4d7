/*
 * A dismiss callback that hides the menu by writing false to the shared menu visibility state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class FriendDetailHideMenu(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
            override fun invoke() {
                setShowMenu(showMenu, false)
            }
        }
