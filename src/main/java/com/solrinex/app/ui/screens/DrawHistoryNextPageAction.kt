/*
 * Moves the shared zero-based page forward by one; with totalPages 3 it stops at index 2.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class DrawHistoryNextPageAction(private val totalPages: Int, private val page: MutableIntState) : () -> Unit {
    override fun invoke() { if (page.intValue < totalPages - 1) page.intValue++ }
}
