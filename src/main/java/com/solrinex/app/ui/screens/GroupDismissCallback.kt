/*
 * Forwards each invocation unchanged to onDismissed. It is handed to dismissGroup as its callback.
 */
package com.solrinex.app.ui.screens

internal class GroupDismissCallback(
    private val onDismissed: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDismissed()
    }
}
