/*
 * A private no-argument function object whose call does nothing.
 */
package com.solrinex.app.ui.screens

private object ChatInputBarNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
