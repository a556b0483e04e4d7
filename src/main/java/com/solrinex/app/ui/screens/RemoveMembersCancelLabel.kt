/*
 * Renders the cancel label as a composable invoked with a RowScope, drawing fixed text in the dim
 * color it was built with.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class RemoveMembersCancelLabel(private val dimColor: Color) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text("取消", color = dimColor)
    }
}
