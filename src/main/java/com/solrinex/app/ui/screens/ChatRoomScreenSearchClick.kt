/*
 * Click handler for a message search. A blank keyword does nothing. Otherwise it marks searching
 * true and launches searchCoroutine in the given scope, which fills results and clears the flag.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.ChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChatRoomScreenSearchClick(
    private val scope: CoroutineScope,
    private val keyword: MutableState<String>,
    private val searching: MutableState<Boolean>,
    private val groupId: Int,
    private val results: MutableState<List<ChatMessage>>
) : () -> Unit {
    override fun invoke() {
            if (keyword.value.isBlank()) return
            // The flag is set before the launch so the busy state shows at once; searchCoroutine
            // sets it back to false on each path it takes.
            searching.value = true
            scope.launch {
                searchCoroutine(groupId, keyword, results, searching)
            }
    }
}
