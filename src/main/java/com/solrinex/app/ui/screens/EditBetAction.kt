/*
 * Rejoins the issue's raw bet lines with newlines and passes that text plus the issue number to
 * onEditBet.
 */
package com.solrinex.app.ui.screens

class EditBetAction(private val raws: List<String>, private val onEditBet: (String, Int) -> Unit, private val issue: Int) : () -> Unit {
    override fun invoke() {
        val rawText = raws.joinToString("\n")
        onEditBet(rawText, issue)
    }
}
