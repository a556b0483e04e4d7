/*
 * Closes the add-bet dialog and clears its preview, text, issue and message state in one call, so
 * the next opening starts empty.
 */
package com.solrinex.app.ui.screens

import org.json.JSONArray

/**
 * Each write goes through MutableState, so composables that read these states recompose.
 */
class BetInputTabResetAddBet(private val showAddBetDialog: androidx.compose.runtime.MutableState<Boolean>, private val addBetPreview: androidx.compose.runtime.MutableState<JSONArray?>, private val addBetText: androidx.compose.runtime.MutableState<String>, private val addBetIssue: androidx.compose.runtime.MutableState<String>, private val addBetMsg: androidx.compose.runtime.MutableState<String>) : () -> Unit {
    override fun invoke() {
        showAddBetDialog.value = false
        addBetPreview.value = null
        addBetText.value = ""
        addBetIssue.value = ""
        addBetMsg.value = ""
    }
}
