/*
 * Click handler that passes its fixed tag to the shared toggle callback.
 */
package com.solrinex.app.ui.screens

internal class TagToggleClick(private val onToggle: (String) -> Unit, private val tag: String) : () -> Unit {
    override operator fun invoke() { onToggle(tag) }
}
