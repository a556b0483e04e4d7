/*
 * Shared callback that does nothing, for click handlers that need no action.
 */
package com.solrinex.app.ui.screens

object NoOpClick : () -> kotlin.Unit {
    override fun invoke() {}
}
