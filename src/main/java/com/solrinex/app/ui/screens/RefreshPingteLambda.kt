/*
 * Zero-argument callback that makes the view model refresh module key pingte.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.MainViewModel

internal class RefreshPingteLambda(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshModule("pingte")
    }
}
