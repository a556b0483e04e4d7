/*
 * Shows the save status message as 14sp text, and picks its color by whether the message contains
 * 成功.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
private fun LazyItemScope.SaveMessageItem(
    saveMsg: MutableState<String>
) {
    // Any message without 成功, including an empty one, gets the second color.
    Text(saveMsg.value, color = Color(if (saveMsg.value.contains("成功")) 0xFF4CAF50 else 0xFFFF4444), fontSize = 14.sp)
}
