/*
 * Shared singleton callback that ignores every call and returns Unit.
 */
package com.solrinex.app.ui.screens

/** No-op action. */
internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
