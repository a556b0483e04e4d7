/*
 * Renders one label in bold 18sp text, coloured by the caller, who also supplies the background
 * behind it.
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

@Composable
internal fun ErxiaoDrawnLabelColored(z: String, textColor: Color) {
    // The padding insets the text from the rounded Surface that ErxiaoLabels draws around it.
    Text(z, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}
