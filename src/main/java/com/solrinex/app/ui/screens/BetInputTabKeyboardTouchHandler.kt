/*
 * Turns a quick double press on the bet field into a request for the numeric keypad, tracking the
 * previous press time in shared state.
 */
package com.solrinex.app.ui.screens

import android.view.MotionEvent
import androidx.compose.runtime.MutableState

/**
 * Touch filter of the bet text field: a second press within 300 ms of the first opens the numeric
 * keypad for the text-bet amount. It never consumes the event, so the field still takes focus.
 */
internal class BetInputTabKeyboardTouchHandler(
    private val lastTouchTime: MutableState<Long>,
    private val keyboardTargetState: MutableState<String>,
    private val showNumKeyboardState: MutableState<Boolean>,
) : (MotionEvent) -> Boolean {
    override fun invoke(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val now = event.eventTime
            // eventTime is in milliseconds. A press 250 ms after the stored one opens the keypad;
            // one 350 ms after only becomes the new first press.
            if (now - lastTouchTime.value < 300) {
                keyboardTargetState.value = "textBet"
                showNumKeyboardState.value = true
                // Resetting to 0 makes the next press count as the first of a new pair, so a third
                // quick press does not reopen the keypad.
                lastTouchTime.value = 0L
            } else {
                lastTouchTime.value = now
            }
        }
        return false
    }
}
