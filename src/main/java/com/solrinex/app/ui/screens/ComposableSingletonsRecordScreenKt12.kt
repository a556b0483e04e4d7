/*
 * Holds one empty composable lambda with no scope, shared as a slot that draws nothing.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 709383466,
    tracked = false
) @Composable {
} as Function2<Composer, Int, Unit>
