/*
 * Draws a full-width, centered, red-tinted leave button between two 24dp spacers. Tapping it only
 * sets the leave-confirmation flag to true and does not leave the group. The button is a clickable
 * Row rather than a Button, so its whole look comes from the modifier chain.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LeaveGroupItem(showLeaveConfirm: MutableState<Boolean>) {
    Spacer(modifier = Modifier.height(24.dp))
    // Modifier order matters here. Horizontal padding comes before clip and background, so the
    // tinted shape is inset from the screen edges. Clip comes before clickable, so the ripple is
    // rounded, and the vertical padding sits inside the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFFFF4444).copy(alpha = 0.12f))
            .clickable(onClick = remember { OpenLeaveConfirmCallback(showLeaveConfirm) })
            .padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        Text(
            "退出群聊",
            color = Color(0xFFFF4444),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
    }
    Spacer(modifier = Modifier.height(24.dp))
}
