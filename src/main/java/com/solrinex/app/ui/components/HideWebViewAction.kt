/*
 * Callable that hides the web view by setting its shared visibility state false.
 */
package com.solrinex.app.ui.components

import androidx.compose.runtime.MutableState

private class HideWebViewAction(private val showWebView: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showWebView.value = false }
}
