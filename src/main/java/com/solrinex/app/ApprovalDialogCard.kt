package com.solrinex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.ui.theme.themedTextDim
import com.solrinex.app.ui.theme.themedTextPrimary
import com.solrinex.app.viewmodel.MainViewModel

/**
 * Nickname falls back to username only when null; an empty nickname is still shown.
 */
@Composable
private fun ApprovalDialogCard(approval: MainViewModel.PendingApproval, onApprove: (Int) -> Unit, onReject: (Int) -> Unit) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(approval.nickname ?: approval.username, color = themedTextPrimary(), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text("用户名: ${approval.username}", color = themedTextDim(), fontSize = 12.sp)
        // The literal text "null" is treated like a missing value, so the row is hidden for it as
        // well as for null or empty.
        approval.email?.takeIf { it.isNotEmpty() && it != "null" }?.let { Text("邮箱: $it", color = themedTextDim(), fontSize = 12.sp) }
        approval.phone?.takeIf { it.isNotEmpty() && it != "null" }?.let { Text("手机: $it", color = themedTextDim(), fontSize = 12.sp) }
        // createdAt is printed exactly as received; a null value hides the row.
        approval.createdAt?.let { Text("申请时间: $it", color = themedTextDim(), fontSize = 11.sp) }
        Spacer(Modifier.height(10.dp))
        // Each button takes weight 1f, so both share the row width equally.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both callbacks receive only approval.id, so the handlers must resolve the request by
            // id.
            Button(onClick = { onApprove(approval.id) }, modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(Color(0xFF22C55E)), shape = RoundedCornerShape(6.dp)) {
                Text("批准注册", fontSize = 11.sp)
            }
            Button(onClick = { onReject(approval.id) }, modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(Color(0xFFEF4444)), shape = RoundedCornerShape(6.dp)) {
                Text("拒绝注册", fontSize = 11.sp)
            }
        }
    }
}
