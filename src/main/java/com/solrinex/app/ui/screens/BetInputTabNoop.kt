/*
 * Provides a single shared callback that does nothing, for slots that require an action.
 */
package com.solrinex.app.ui.screens

object BetInputTabNoop : () -> Unit {
    override fun invoke() {
    }
}
