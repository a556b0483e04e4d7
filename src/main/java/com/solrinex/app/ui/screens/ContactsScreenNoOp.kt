/*
 * Provides a shared do-nothing callback for parameters typed () -> Unit.
 */
package com.solrinex.app.ui.screens

internal object ContactsScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
