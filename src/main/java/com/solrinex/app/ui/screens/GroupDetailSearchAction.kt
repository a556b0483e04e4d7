/*
 * Keeps the search dialog's states and scope in an object that can serve as the search button's
 * function value; each click launches one search, which is given the keyword, my id, results and
 * searched states.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click handler that launches the search and returns at once; the keyword is read when the
 * coroutine runs.
 */
internal class SearchAction(
    private val scope: CoroutineScope,
    private val groupId: Int,
    private val keyword: MutableState<String>,
    private val myId: Int,
    private val results: MutableState<List<ChatMessage>>,
    private val searched: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            searchGroupMessagesAndRecord(groupId, keyword, myId, results, searched)
        }
    }

}
