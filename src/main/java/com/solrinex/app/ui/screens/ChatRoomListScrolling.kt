/*
 * Reports whether the list is being scrolled, reading listState fresh on each call.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

private class ChatRoomListScrolling(
    private val listState: LazyListState
) : Function0<Boolean> {

    override fun invoke(): Boolean
    {
        return listState.isScrollInProgress
    }
}
