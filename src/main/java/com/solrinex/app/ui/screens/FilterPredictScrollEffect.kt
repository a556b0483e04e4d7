/*
 * Scrolls the screen to the section named by scrollTo once layout has recorded that section's Y
 * offset. Values other than "ai" and "drawhistory" do nothing.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Polls every 150 ms (for up to 3 s) until the target section has been laid out, then scrolls to it.
internal suspend fun filterPredictScrollEffect(
    scrollTo: String,
    scrollState: ScrollState,
    aiPredictY: MutableState<Int?>,
    drawHistoryY: MutableState<Int?>
) {
    if (scrollTo == "ai") {
        var waited = 0
        // There are twenty checks of 150 ms each, and if the offset never appears, the loop ends
        // without scrolling.
        while (waited < 3000) {
            delay(150L); waited += 150
            val y = aiPredictY.value
            // The AI section also waits until the scroll state has a nonzero maximum, meaning
            // there is content to scroll through.
            if (y != null && scrollState.maxValue > 0) {
                scrollState.animateScrollTo(y.coerceAtLeast(0))
                break
            }
        }
    } else if (scrollTo == "drawhistory") {
        var waited = 0
        while (waited < 3000) {
            delay(150L); waited += 150
            if (drawHistoryY.value != null) {
                scrollState.animateScrollTo((drawHistoryY.value ?: 0).coerceAtLeast(0))
                break
            }
        }
    }
}
