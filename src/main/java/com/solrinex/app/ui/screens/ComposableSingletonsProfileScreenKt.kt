package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Each lambda captures nothing, so one instance per key is reused across compositions, and tracked
 * = false is enough because there is no state to observe. The RowScope receiver fits button
 * content slots. The logout label's white, bold style is fixed here rather than taken from the
 * theme.
 */
object `ComposableSingletons$ProfileScreenKt` {

    /**
     * Composable lambda for the logout button
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1912418296,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(
            text = "退出登录",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Composable lambda for the cancel button
     */
    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 564344036,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(text = "取消")
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Composable lambda for the save button
     */
    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1512559774,
        tracked = false
    ) @Composable { _: RowScope ->
        Text(text = "保存")
    } as Function3<RowScope, Composer, Int, Unit>
}
