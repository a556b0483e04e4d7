package com.solrinex.app.ui.screens

/** Click handler of the save button; forwards to `savePickBet`. */
internal class BetInputTabSavePickBet(
    private val savePickBet: () -> Unit,
) : () -> Unit {
    /**
     * Takes no arguments, so it can be passed straight to a button's onClick.
     */
    override fun invoke() {
        savePickBet()
    }
}
