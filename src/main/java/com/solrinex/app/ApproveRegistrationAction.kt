/*
 * Turns a registration id into an approval request on MainViewModel and passes a callback that
 * toasts the message if the approval fails.
 */
package com.solrinex.app

import android.content.Context

import com.solrinex.app.viewmodel.MainViewModel

internal class ApproveRegistrationAction(
    private val viewModel: MainViewModel,
    private val context: Context
) : Function1<Int, Unit> {
    override fun invoke(regId: Int) {
        viewModel.approveRegistration(regId, ApprovalToastCallback(context))
    }
}
