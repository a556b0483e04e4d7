/*
 * Lays out the input tab's action row: an outlined clear button beside a hint about double-tapping
 * the field. The button runs BetInputTabClearAction over the four state holders passed in. Its
 * enabled flag and colours read betTextState, so the row recomposes whenever the bet text changes.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONArray

/**
 * 操作按钮行
 */
@Composable
internal fun BetInputTabActionRow(
    goldColor: Color,
    dimColor: Color,
    betTextState: MutableState<String>,
    parsePreviewState: MutableState<JSONArray?>,
    parseErrorState: MutableState<String>,
    saveMsgState: MutableState<String>
) {
  // Top alignment pins the button to the row's top edge, while the hint centres itself vertically
  // through its own align modifier.
  Row(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top) {
        // 清空输入及解析结果
        OutlinedButton(
            onClick = remember {
                // The action is remembered without keys, so it keeps the holders from the first
                // composition, and callers must pass the same instances every time. The button is
                // enabled only when the text is non-empty, with gold content, a 15% gold fill and
                // a 90% gold border. When the text is empty it has a transparent fill, dim content
                // at 50% alpha and a dim border at 30%.
                BetInputTabClearAction(
                    betTextState,
                    parsePreviewState,
                    parseErrorState,
                    saveMsgState
                )
            },
            enabled = betTextState.value.isNotEmpty(),
            shape = RoundedCornerShape(8.dp),
            colors =
                ButtonDefaults.outlinedButtonColors(
                    containerColor =
                        if (betTextState.value.isNotEmpty()) goldColor.copy(alpha = 0.15f)
                        else Color.Transparent,
                    contentColor =
                        if (betTextState.value.isNotEmpty()) goldColor
                        else dimColor.copy(alpha = 0.5f)),
            border =
                if (betTextState.value.isNotEmpty())
                    androidx.compose.foundation.BorderStroke(
                        1.dp, goldColor.copy(alpha = 0.9f))
                else androidx.compose.foundation.BorderStroke(1.dp, dimColor.copy(alpha = 0.3f))) {
              BetInputTabActionLabel()
            }
        // 双击输入框提示
        Text(
            text = "💡 双击输入框可弹数字键盘",
            color = dimColor,
            fontSize = 12.sp,
            modifier = Modifier.align(Alignment.CenterVertically))
      }
}
