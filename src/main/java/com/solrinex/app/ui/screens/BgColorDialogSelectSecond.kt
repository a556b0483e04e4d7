/*
 * Click handler that, when invoked, stores its own cc value into the shared selected state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class BgColorDialogSelectSecond(
    private val cc: String,
    private val selected: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selected.value = cc
    }
}
