/*
 * Switches the shared trend mode to "recent" when invoked, and serves as a reusable click handler.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetTrendRecent(
    private val trendMode: MutableState<String>
) : Function0<Unit> {
    override operator fun invoke() {
        trendMode.value = "recent"
    }
}
