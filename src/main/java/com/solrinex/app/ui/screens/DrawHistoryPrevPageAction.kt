/*
 * Moves the shared page index back by one and never below zero.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class DrawHistoryPrevPageAction(private val page: MutableIntState) : () -> Unit {
    override fun invoke() { if (page.intValue > 0) page.intValue-- }
}
