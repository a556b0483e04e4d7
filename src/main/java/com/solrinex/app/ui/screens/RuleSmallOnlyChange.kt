/*
 * Toggle callback that writes the chosen flag into the small-only rule state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

private class RuleSmallOnlyChange(private val ruleSmallOnly: MutableState<Boolean>) : (Boolean) -> Unit {
    override operator fun invoke(v: Boolean) { ruleSmallOnly.value = v }
}
