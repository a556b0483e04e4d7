/*
 * Renders the bet-entry text field for a lazy list item, at least three lines tall. Edits pass
 * through BetInputTabTextChangeHandler, which owns how betTextState is updated. Raw touch events
 * go to BetInputTabKeyboardTouchHandler together with a remembered last-touch timestamp and the
 * keyboard target and visibility states. Text and container colours switch on isInDarkTheme. The
 * border, cursor and focused label use the gold colour, and the unfocused border uses gold at half
 * alpha. The label and placeholder come from BetInputTabInputLabel and BetInputTabExampleText.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import com.solrinex.app.ui.theme.isInDarkTheme

/**
 * 投注输入框
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun LazyItemScope.BetInputTabField(
    goldColor: Color,
    dimColor: Color,
    betTextState: MutableState<String>,
    keyboardTargetState: MutableState<String>,
    showNumKeyboardState: MutableState<Boolean>
) {
  // 记录上次触摸时间，用于识别双击
  val lastTouchTime = remember { mutableStateOf(0L) }

  // 输入框
  OutlinedTextField(
      value = betTextState.value,
      onValueChange = remember { BetInputTabTextChangeHandler(betTextState) },
      modifier =
          Modifier.fillMaxWidth().pointerInteropFilter(
              // 双击输入框时弹出数字键盘
              onTouchEvent = remember {
                // Remembered without keys, the handler keeps the same lastTouchTime holder,
                // starting at 0L, across touches, so successive taps can be compared. It also
                // keeps the keyboard state holders from the first composition.
                BetInputTabKeyboardTouchHandler(
                    lastTouchTime,
                    keyboardTargetState,
                    showNumKeyboardState
                )
              }),
      readOnly = false,
      label = { BetInputTabInputLabel(dimColor) },
      placeholder = { BetInputTabExampleText(dimColor) },
      minLines = 3,
      colors =
          OutlinedTextFieldDefaults.colors(
              focusedTextColor = if (isInDarkTheme()) Color(0xFFFFFFFF) else Color(0xFF000000),
              unfocusedTextColor = if (isInDarkTheme()) Color(0xFFFFFFFF) else Color(0xFF000000),
              focusedContainerColor = if (isInDarkTheme()) Color(0xFF1A1A1A) else Color(0xFFFFFFFF),
              unfocusedContainerColor = if (isInDarkTheme()) Color(0xFF2A2A2A) else Color(0xFFFAFAFA),
              focusedBorderColor = goldColor,
              unfocusedBorderColor = goldColor.copy(alpha = 0.5f),
              cursorColor = goldColor,
              focusedLabelColor = goldColor,
              unfocusedLabelColor = dimColor))
}
