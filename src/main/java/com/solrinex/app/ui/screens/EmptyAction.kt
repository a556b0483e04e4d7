/*
 * Provides one shared callback object whose invocation does nothing.
 */
package com.solrinex.app.ui.screens

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
