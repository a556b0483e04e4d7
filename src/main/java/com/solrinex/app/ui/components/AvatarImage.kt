package com.solrinex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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

// The user's avatar from the chat server (RemoteImage), over the first letter of the name; a green dot when online.
@Composable
fun AvatarImage(
    avatarUrl: String?,
    name: String,
    size: Dp,
    online: Boolean = false,
    bgColor: Color = Color(0xFFD4A017).copy(alpha = 0.25f),
    textColor: Color = Color(0xFFD4A017)
) {
    Box(modifier = Modifier.size(size)) {
        Box(
            modifier = Modifier.size(size).clip(CircleShape).background(bgColor),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = name.take(1).ifEmpty { "?" },
                color = textColor,
                fontSize = (size.value * 0.4f).sp,
                fontWeight = FontWeight.Bold
            )
            if (!avatarUrl.isNullOrBlank()) {
                RemoteImage(url = avatarUrl, modifier = Modifier.size(size), placeholderColor = Color.Transparent)
            }
        }
        if (online) {
            Box(
                modifier = Modifier
                    .size(size * 0.28f)
                    .align(Alignment.BottomEnd)
                    .clip(CircleShape)
                    .background(Color(0xFF22C55E))
                    .border(1.5.dp, Color.White, CircleShape)
            )
        }
    }
}
