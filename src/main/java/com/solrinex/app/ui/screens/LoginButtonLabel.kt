/*
 * Draws the content of the login/register button from two shared states; reading isLoading and
 * isLoginMode inside the composable makes a change to either redraw it.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class LoginButtonLabel(
    private val isLoading: MutableState<Boolean>,
    private val isLoginMode: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // While loading, a 20dp spinner replaces the caption, so the user sees progress instead of
        // text.
        if (isLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.Black,
                strokeWidth = 2.dp
            )
        } else {
            // The caption follows isLoginMode: the login text when true, the registration text
            // otherwise.
            Text(
                if (isLoginMode.value) "登录" else "注册",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
