package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.theme.TextSecondary

/**
 * Unlike lambda_6 and lambda_7, this cancel label is 14sp, not bold, and colored with
 * TextSecondary.
 */
internal val lambda_9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1153798551,
    tracked = false
) @Composable { _: RowScope ->
    Text(
        text = "取消",
        color = TextSecondary,
        fontSize = 14.sp
    )
} as Function3<RowScope, Composer, Int, Unit>
