/*
 * Result callback that discards its Boolean; ChatRoomResetBgAction passes it as onResult.
 */
package com.solrinex.app.ui.screens

internal object ChatRoomIgnoreBoolB : Function1<Boolean, Unit> {

    override fun invoke(p1: Boolean)
    {
    }
}
