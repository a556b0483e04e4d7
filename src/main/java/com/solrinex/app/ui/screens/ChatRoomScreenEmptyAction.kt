/*
 * A no-op callback for places that need a () -> Unit action.
 */
package com.solrinex.app.ui.screens

object ChatRoomScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
