/*
 * Closes the more-options menu by setting the shared showMenu flag to false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/** 收起更多菜单。 */
internal class HideMenuAction(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
    }
}
