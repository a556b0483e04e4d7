/*
 * Forwards a tap to the view model, asking it to refresh module "jqs6".
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.MainViewModel

class Jqs6Refresh(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshModule("jqs6")
    }
}
