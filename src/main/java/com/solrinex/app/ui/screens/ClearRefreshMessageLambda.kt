/*
 * Zero-argument callback that asks the view model to clear its refresh message.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.MainViewModel

internal class ClearRefreshMessageLambda(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearRefreshMessage()
    }
}
