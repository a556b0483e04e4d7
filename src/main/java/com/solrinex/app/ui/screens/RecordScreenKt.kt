package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.components.NumericKeyboard
import com.solrinex.app.ui.theme.GoldPrimary
import com.solrinex.app.ui.theme.TextMuted
import com.solrinex.app.ui.theme.TextPrimary

/**
 * The dialog's own confirm slot is left empty, so confirming goes only through the keyboard's
 * confirm key. That key is disabled while validating or while the input is empty. The cancel
 * button is also disabled while validating.
 */
@Composable
private fun NumericKeyboardDialog(
    title: String,
    initialValue: String,
    onDismiss: () -> kotlin.Unit,
    onConfirm: (String) -> kotlin.Unit,
    validating: Boolean = false
) {
    // Seeded from initialValue on first composition only; the remember has no key, so a later
    // initialValue does not reset text already typed. Deleting on empty input does nothing. The
    // confirm callback reads this state when it is invoked, so it passes the current text.
    var input by remember { mutableStateOf(initialValue) }
    // Dismissing is ignored while a validation is in progress.
    AlertDialog(modifier = Modifier.fillMaxWidth().wrapContentHeight(), onDismissRequest = remember(
            validating,
            onDismiss
        ) { { if (!validating) onDismiss() } }, containerColor = MaterialTheme.colorScheme.surface, title = { Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Companion.CenterVertically
            ) { Text(
                        text = title,
                        color = GoldPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Companion.Bold
                    ); Text(
                        text = "¥ $input",
                        color = TextPrimary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Companion.Bold
                    ) } }, text = { NumericKeyboard(
                    onInput = remember { { d -> input += d } },
                    onDelete = remember { { if (input.isNotEmpty()) input = input.dropLast(1) } },
                    onConfirm = remember(onConfirm) { { onConfirm(input) } },
                    Modifier,
                    false,
                    keySpacing = 48.dp,
                    buttonHeight = 52.dp,
                    confirmText = if (validating) "查询中..." else "确认",
                    confirmEnabled = !validating && input.isNotEmpty()
                ) }, confirmButton = {}, dismissButton = { androidx.compose.material3.TextButton(
                        onClick = onDismiss,
                        enabled = !validating
                    ) { Text("取消", color = TextMuted) } })
}
