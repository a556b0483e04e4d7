/*
 * Copies each new issue text straight into the given state.
 */
package com.solrinex.app.ui.screens

class BetInputTabIssueChange(private val addBetIssue: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        addBetIssue.value = it
    }
}
