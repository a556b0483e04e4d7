/*
 * Click handler that does nothing when invoked; one shared instance serves all callers.
 */
package com.solrinex.app.ui.screens

internal object GroupDetailScreenNoop : () -> Unit {
    override fun invoke() {}
}
