/*
 * Draws the caption of the link that switches between login and registration, reading isLoginMode
 * and regMode on each composition.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

class ModeSwitchLabel(
    private val goldColor: Color,
    private val isLoginMode: MutableState<Boolean>,
    private val regMode: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            if (isLoginMode.value) {
                // When registration is "closed", login mode shows an empty caption, so no
                // registration prompt appears.
                if (regMode.value == "closed") "" else "没有账号？去注册"
            } else "已有账号？去登录",
            color = goldColor,
            fontSize = 14.sp
        )
    }
}
