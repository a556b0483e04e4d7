/*
 * Defines a row-scoped label reading 登录/注册 (login/register) in black, 16sp and bold, which is
 * created once and reused wherever a RowScope content slot needs it.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver is ignored because the text needs no row-specific layout.
 */
internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1643542954,
    tracked = false
) @Composable { _: RowScope ->
    Text(
        text = "登录/注册",
        color = Color.Black,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
} as Function3<RowScope, Composer, Int, Unit>
