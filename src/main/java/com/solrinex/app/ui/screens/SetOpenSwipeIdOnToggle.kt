/*
 * Records which row is swiped open in shared state, so opening a row replaces any key stored
 * before.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/** 展开时记录 [itemKey]，收起时清空；捕获 [itemKey] 与 [openSwipeId]。 */
internal class SetOpenSwipeIdOnToggle(
    private val itemKey: Long,
    private val openSwipeId: MutableState<Long?>
) : (Boolean) -> Unit {
    override fun invoke(isOpen: Boolean) {
        // Closing writes null even when another row's key is stored.
        openSwipeId.value = if (isOpen) itemKey else null
    }
}
