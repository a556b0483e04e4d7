/*
 * Draws the cancel label for a row slot, using fixed text in the supplied dimmed color at 13sp.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Implements the RowScope function type, so an instance can be passed wherever row content is
 * expected; the scope parameter goes unused.
 */
class BetInputTabCancelLabel(private val dimColor: Color) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text("取消", color = dimColor, fontSize = 13.sp)
    }
}
