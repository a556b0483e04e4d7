/*
 * Zero-argument callback that makes the view model refresh module key ss_24m.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.MainViewModel

internal class RefreshSs24mLambda(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshModule("ss_24m")
    }
}
