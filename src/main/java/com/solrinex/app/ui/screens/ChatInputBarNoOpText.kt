/*
 * Private text callback that accepts a string and does nothing.
 */
package com.solrinex.app.ui.screens

private object ChatInputBarNoOpText : (String) -> Unit {
    override fun invoke(p1: String) = Unit
}
