/*
 * Builds a handler that calls onDismiss first, then onManageAdmins, in that order.
 */
package com.solrinex.app.ui.screens

internal fun dismissThenManageAdmins(onDismiss: () -> Unit, onManageAdmins: () -> Unit): () -> Unit = {
    onDismiss()
    onManageAdmins()
}
