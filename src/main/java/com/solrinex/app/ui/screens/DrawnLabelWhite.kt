/*
 * Renders a bold white 20sp label with the same 10dp by 4dp padding as DrawnLabelColored, but 2sp
 * larger.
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

/** 出现标签-白色 */
@Composable
internal fun DrawnLabelWhite(z: String) {
    // No background is drawn here, so the white text relies on the enclosing container for
    // contrast.
    Text(z, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
}
