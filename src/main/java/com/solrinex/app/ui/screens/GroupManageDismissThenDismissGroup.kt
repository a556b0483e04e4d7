/*
 * Builds a handler that calls onDismiss first, then onDismissGroup, in that order.
 */
package com.solrinex.app.ui.screens

internal fun dismissThenDismissGroup(onDismiss: () -> Unit, onDismissGroup: () -> Unit): () -> Unit = {
    onDismiss()
    onDismissGroup()
}
