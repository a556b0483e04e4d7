/*
 * Renders a bold 18sp label in a caller-chosen colour, padded 10dp horizontally and 4dp
 * vertically.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 普通标签-指定文字颜色 */
@Composable
internal fun DrawnLabelColored(z: String, textColor: Color) {
    // Padding matches DrawnLabelWhite and the zodiac labels, so only colour and size differ
    // between them.
    Text(z, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}
