/*
 * Reloads all data through the view model, called as a no-argument callback.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.MainViewModel

/** 加载数据 */
internal class StickyDrawBarLoadAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadAll()
    }
}
