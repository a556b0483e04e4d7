/*
 * Shows the current parse error message as 13sp text in a fixed colour that does not follow the
 * theme.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * 错误信息
 */
@Composable
internal fun BetInputTabErrorText(parseErrorState: MutableState<String>) {
  // Reading the state value here makes the text recompose when the error changes.
  Text(
      text = parseErrorState.value,
      color = Color(0xFFFF4444),
      fontSize = 13.sp)
}
