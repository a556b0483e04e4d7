/*
 * Result callback that discards its Boolean; ChatRoomSetBgAction passes it as onResult.
 */
package com.solrinex.app.ui.screens

internal object ChatRoomIgnoreBoolA : Function1<Boolean, Unit> {

    override fun invoke(p1: Boolean)
    {
    }
}
