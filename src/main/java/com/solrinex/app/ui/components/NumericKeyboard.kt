/*
 * Draws an on-screen numeric keypad in Compose. It has four rows of three equal-width keys (1–9,
 * then an optional dot, 0 and backspace) above a full-width confirm button. Digit and dot keys
 * pass their own label to onKey, backspace calls onDelete, and confirm calls onConfirm. The keypad
 * keeps no input state, so the caller owns the entered text. Every key is drawn by the private
 * KeyBtn helper, which must run inside a Row so callers can give it a weight modifier.
 */
package com.solrinex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun NumericKeyboard(
    onKey: (String) -> Unit,
    onDelete: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    showDot: Boolean = false,
    keyHeight: Dp = 44.dp,
    confirmHeight: Dp = 48.dp,
    confirmText: String = "确认",
    confirmEnabled: Boolean = true
) {
    // Colors are read from the theme on each composition, so keys follow color scheme changes;
    // only the confirm color is fixed.
    val keyColor = MaterialTheme.colorScheme.surfaceVariant
    val keyTextColor = MaterialTheme.colorScheme.onSurface
    // The dot and backspace keys share a translucent outline tint, which sets them apart from the
    // digit keys.
    val specialKeyColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f)
    val confirmColor = Color(0xFFD4AF37)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 6.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each key gets weight(1f), so the three keys split the row width evenly after the two
            // 6.dp gaps.
            KeyBtn("1", { onKey("1") }, keyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
            KeyBtn("2", { onKey("2") }, keyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
            KeyBtn("3", { onKey("3") }, keyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            KeyBtn("4", { onKey("4") }, keyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
            KeyBtn("5", { onKey("5") }, keyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
            KeyBtn("6", { onKey("6") }, keyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            KeyBtn("7", { onKey("7") }, keyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
            KeyBtn("8", { onKey("8") }, keyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
            KeyBtn("9", { onKey("9") }, keyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // When showDot is false, a weighted Spacer keeps the left slot empty. This leaves 0
            // under 8 and backspace under 9, instead of two wider keys filling the row.
            if (showDot) {
                KeyBtn(".", { onKey(".") }, specialKeyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
            } else {
                Spacer(Modifier.weight(1f))
            }
            KeyBtn("0", { onKey("0") }, keyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
            // Backspace calls onDelete rather than onKey, so onKey never receives the "⌫" label as
            // input.
            KeyBtn("⌫", onDelete, specialKeyColor, keyTextColor, modifier = Modifier.weight(1f), height = keyHeight)
        }
        // The extra 4.dp top padding adds to the column's 6.dp spacing, which sets confirm
        // slightly further from the digit grid.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // When confirmEnabled is false, the button stays clickable but its lambda does
            // nothing, and its background drops to 40% alpha. The black label keeps full opacity.
            KeyBtn(
                confirmText, { if (confirmEnabled) onConfirm() },
                if (confirmEnabled) confirmColor else confirmColor.copy(alpha = 0.4f),
                Color.Black,
                modifier = Modifier.weight(1f),
                height = confirmHeight
            )
        }
    }
}

/**
 * The RowScope receiver lets callers pass Modifier.weight; the body itself uses nothing from the
 * scope.
 */
@Composable
private fun RowScope.KeyBtn(
    text: String,
    onClick: () -> Unit,
    bgColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    height: Dp = 44.dp
) {
    // Clip comes before background and clickable, so both the fill and the press indication follow
    // the 8.dp rounded corners.
    Box(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(8.dp))
            .background(bgColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = if (text.length > 1) 18.sp else 22.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
