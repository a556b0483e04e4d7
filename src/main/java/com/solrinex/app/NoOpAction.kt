/*
 * A single shared no-argument callback that does nothing, for slots that need a handler.
 */
package com.solrinex.app

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {}
}
