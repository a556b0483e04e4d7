/*
 * Does nothing when invoked, serving as a no-op callback.
 */
package com.solrinex.app.ui.screens

internal object BetInputTabEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
