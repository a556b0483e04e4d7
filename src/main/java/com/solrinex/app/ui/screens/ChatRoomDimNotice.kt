/*
 * Renders a notice as one lazy-list row: full-width, centered text at 11 sp in the supplied dim
 * color.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the text and color; invoking it inside a LazyItemScope emits the row.
 */
private class ChatRoomDimNotice(
    private val text: String,
    private val dimColor: Color
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // The 6 dp vertical padding spaces the notice apart from the items next to it.
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            color = dimColor,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
        )
    }
}
