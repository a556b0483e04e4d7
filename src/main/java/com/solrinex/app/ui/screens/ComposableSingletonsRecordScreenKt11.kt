/*
 * Provides another row-scoped cancel label, 取消, at 16sp bold, which is held as a single shared
 * instance.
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
 * Gives the same output as lambda_6, and because no color is set, Text takes its color from the
 * surrounding content style.
 */
internal val lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 263717339,
    tracked = false
) @Composable { _: RowScope ->
    Text(
        text = "取消",
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
} as Function3<RowScope, Composer, Int, Unit>
