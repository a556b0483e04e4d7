/*
 * Supplies a RowScope composable lambda that draws a 12sp label whose text and color both depend
 * on whether the member is an admin; admins get the dim color, others a fixed color.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class AdminToggleLabel(
    private val isAdminMember: Boolean,
    private val dimColor: Color
) {
    /**
     * Built once at construction from a val, so a changed admin status needs a new instance.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            if (this@AdminToggleLabel.isAdminMember) "\u64a4\u9500\u7ba1\u7406\u5458" else "\u8bbe\u4e3a\u7ba1\u7406\u5458",
            color = if (this@AdminToggleLabel.isAdminMember) this@AdminToggleLabel.dimColor else Color(0xFF3B82F6),
            fontSize = 12.sp
        )
    }
}
