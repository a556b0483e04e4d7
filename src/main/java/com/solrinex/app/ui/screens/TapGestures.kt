/*
 * Waits for taps inside a pointer input scope and sets the shared open-swipe id to null on each
 * one, until the scope is cancelled.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * иҪ»зӮ№д»»ж„ҸдҪҚзҪ®ж—¶ж”¶иө·еҪ“еүҚеұ•ејҖзҡ„ж»‘еҠЁжқЎзӣ®гҖӮ
 */
suspend fun PointerInputScope.tapGestures(openSwipeId: MutableState<Int?>) {
    detectTapGestures(onTap = { openSwipeId.value = null })
}
