/*
 * Stores edited bet text and clears any preview and message, since both were built from the
 * previous text.
 */
package com.solrinex.app.ui.screens

import org.json.JSONArray

class BetInputTabTextChange(private val addBetText: androidx.compose.runtime.MutableState<String>, private val addBetPreview: androidx.compose.runtime.MutableState<JSONArray?>, private val addBetMsg: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        addBetText.value = it
        addBetPreview.value = null
        addBetMsg.value = ""
    }
}
