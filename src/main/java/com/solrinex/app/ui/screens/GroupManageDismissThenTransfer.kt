/*
 * Builds a handler that calls onDismiss first, then onTransfer, in that order.
 */
package com.solrinex.app.ui.screens

internal fun dismissThenTransfer(onDismiss: () -> Unit, onTransfer: () -> Unit): () -> Unit = {
    onDismiss()
    onTransfer()
}
