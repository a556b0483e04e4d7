/*
 * Single shared (Boolean) -> Unit callback whose invoke ignores its argument and does nothing.
 */
package com.solrinex.app.ui.components

private object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {}
}
