/*
 * A no-op callback: invoking it does nothing and returns Unit.
 */
package com.solrinex.app.ui.screens

private object ChatRoomEmptyAction4 : Function0<Unit> {

    override fun invoke()
    {
    }
}
