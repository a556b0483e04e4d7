/*
 * A file-private singleton no-argument callback whose invocation does nothing.
 */
package com.solrinex.app.ui.screens

import kotlin.jvm.functions.Function0

private object MessageContent7 : Function0<Unit> {
    override fun invoke() {
        // No-op callback.
    }
}
