/*
 * Forwards a tap to the view model, asking it to refresh module "laohuangli".
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.MainViewModel

class LaohuangliRefresh(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refreshModule("laohuangli")
    }
}
