/*
 * Counts a private message down once per second, writing each remaining value into the view
 * model's countdown map and removing the message id when it reaches zero.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.delay

suspend fun startPrivateCountdownBlock(totalSec: Int, model: ChatViewModel, messageId: Int) {
        var sec = totalSec
        // A total of zero or less returns at once and leaves the map untouched.
        if (sec <= 0) return
        while (true) {
            delay(1000L)
            sec--
            if (sec <= 0) model.privateCountdowns = model.privateCountdowns - messageId
            else model.privateCountdowns = model.privateCountdowns + (messageId to sec)
            if (sec <= 0) return
        }
    }
