/*
 * Provides a fixed row-scoped cancel label, 取消, at 16sp bold in the default text color, which is
 * built once and shared.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Matches lambda_7 in text and style, and only its key differs, so each one keeps its own
 * composition identity.
 */
internal val lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1167839343,
    tracked = false
) @Composable { _: RowScope ->
    Text(
        text = "取消",
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
} as Function3<RowScope, Composer, Int, Unit>
