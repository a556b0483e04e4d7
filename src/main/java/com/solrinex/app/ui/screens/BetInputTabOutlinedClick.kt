/*
 * Used as a click lambda; it empties the pick-mode states and then hands control back through
 * onCancel.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Cancel of the pick-mode edit: clears the picks, the unit bet and the message, then calls onCancel.
 */
internal class BetInputTabOutlinedClick(
    private val onCancel: () -> Unit,
    private val selectedZodiacs: MutableState<Set<String>>,
    private val selectedNumbers: MutableState<Set<Int>>,
    private val unitBet: MutableState<String>,
    private val saveMsg: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedZodiacs.value = emptySet()
        selectedNumbers.value = emptySet()
        unitBet.value = ""
        saveMsg.value = ""
        // onCancel runs last, so the caller only ever sees the states already cleared.
        onCancel()
    }
}
