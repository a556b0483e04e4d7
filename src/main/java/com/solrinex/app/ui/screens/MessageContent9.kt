/*
 * Holds one shared zero-argument callback that returns Unit without any side effects.
 */
package com.solrinex.app.ui.screens

import kotlin.jvm.functions.Function0

private object MessageContent9 : Function0<Unit> {
    override fun invoke() {
        // No-op callback.
    }
}
