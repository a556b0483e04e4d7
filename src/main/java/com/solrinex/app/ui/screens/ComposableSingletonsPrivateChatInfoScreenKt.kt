/*
 * Keeps three do-nothing composable lambdas as fixed instances, so callers can pass an empty
 * content slot without creating a new lambda each time.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsPrivateChatInfoScreenKt {

    /**
     * Takes only the composer and change flags and emits nothing, and because it is a val it is
     * the same object on every access.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 2114083424,
        tracked = false
    ) { _: Composer, _: Int ->
    } as Function2<Composer, Int, Unit>

    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1174801557,
        tracked = false
    ) { _: RowScope, _: Composer, _: Int ->
    } as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -372079173,
        tracked = false
    ) { _: RowScope, _: Composer, _: Int ->
    } as Function3<RowScope, Composer, Int, Unit>
}
