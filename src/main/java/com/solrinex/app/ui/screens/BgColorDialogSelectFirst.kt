/*
 * Click handler that, when invoked, writes its fixed cc string into the shared selected state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class BgColorDialogSelectFirst(
    private val cc: String,
    private val selected: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selected.value = cc
    }
}
