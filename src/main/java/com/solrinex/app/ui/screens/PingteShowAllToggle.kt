/*
 * Inverts a shared show-all flag, so two calls restore its original value.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class PingteShowAllToggle(
    private val showAll: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAll.value = !showAll.value
    }
}
