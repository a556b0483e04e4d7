/*
 * Opens the more-options menu by setting the shared showMenu flag to true.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/** 打开更多菜单。 */
internal class ShowMenuAction(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = true
    }
}
