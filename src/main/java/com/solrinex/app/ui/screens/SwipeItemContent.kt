/*
 * Composable lazy-list item for the system notice row: it wraps SwipeRowContent in a
 * SwipeToDeleteBox whose completion action is ClearSystemNotices. The row counts as opened only
 * when the shared open-swipe id equals -1. Open changes go back into that same state through a
 * SwipeStateChanged callback.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.solrinex.app.viewmodel.ChatViewModel
import kotlin.jvm.internal.Lambda

// Arity includes the Composer and changed-flags parameters added by the Compose compiler.
internal class SwipeItemContent(private val cardColor: Color, private val dimColor: Color, private val viewModel: ChatViewModel, private val openSwipeIdState: MutableState<Int?>, private val systemNotices: List<Pair<Long, String>>, private val textColor: Color, private val goldColor: Color, private val onOpenSystemMessages: () -> Unit, private val menuSysMsgState: MutableState<Boolean>) : Lambda<Unit>(3), @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val onComplete = ClearSystemNotices(viewModel)
        val items = readOpenSwipeId(openSwipeIdState)
        // -1 is the swipe id of the system notice row
        val opened = (items != null && items == (-1))
        // remember keeps one callback instance across recompositions instead of building a new one
        // on every call.
        val onOpenChange = remember { SwipeStateChanged(openSwipeIdState) }
        val deleteBg = cardColor
        val deleteFg = dimColor
        SwipeToDeleteBox(onComplete, opened, onOpenChange, deleteBg, deleteFg, SwipeRowContent(systemNotices, textColor, dimColor, cardColor, goldColor, onOpenSystemMessages, menuSysMsgState, viewModel))
    }
}
