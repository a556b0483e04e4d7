/*
 * Wraps MainViewModel.markApprovalsShown as a no-argument function that can be handed over as a
 * callback.
 */
package com.solrinex.app

import com.solrinex.app.viewmodel.MainViewModel

internal class MarkApprovalsShownAction(
    private val viewModel: MainViewModel
) : Function0<Unit> {
    override fun invoke() = viewModel.markApprovalsShown()
}
