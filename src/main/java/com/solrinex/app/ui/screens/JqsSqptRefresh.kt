/*
 * Forwards a tap to the view model, asking it to refresh module "jqs_sqpt".
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.MainViewModel

class JqsSqptRefresh(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshModule("jqs_sqpt")
    }
}
