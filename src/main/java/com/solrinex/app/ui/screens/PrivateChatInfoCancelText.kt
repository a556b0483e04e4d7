/*
 * Composable content that shows the fixed cancel label in the given dim color. Its RowScope
 * parameter matches the receiver that a button's content slot provides, so an instance can be
 * passed as that content.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class PrivateChatInfoCancelText(
    private val dimColor: Color,
) {

    @Composable
    operator fun invoke(
        textButton: RowScope,
    ) {
        Text(
            text = "取消",
            color = dimColor,
        )
    }
}
