/*
 * Shows the shared save message as plain text, with its colour chosen by whether the message
 * contains the success substring.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** Save result message; green on success, red otherwise. */
internal class BetInputTabSaveMessageText(
    private val saveMsg: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val msg = betInputTabLambda61(saveMsg)
        // Any message without that substring, including an empty one, gets the second colour.
        Text(
            text = msg,
            color = Color(if (msg.contains("成功")) 0xFF4CAF50 else 0xFFFF4444),
            fontSize = 14.sp,
        )
    }
}
