/*
 * Runs a keyword search over one group's messages and turns the hits into display rows.
 * SearchAction wraps doSearch in a lambda that captures the state holders, so each click reads the
 * keyword as it stands at that moment. doSearch raises the searching flag, fills a fresh state in
 * a coroutine, maps its messages to SearchResultItem rows and lowers the flag.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.util.ChatCrypto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun SearchAction(
    coroutineScope: CoroutineScope,
    keyword: MutableState<String>,
    searching: MutableState<Boolean>,
    groupId: Int,
    results: MutableState<List<SearchResultItem>>,
    searched: MutableState<Boolean>
): () -> Unit = {
    doSearch(coroutineScope, keyword, searching, groupId, results, searched)
}

/** Searches the group's messages for the keyword and lists them as sender, decrypted text and time. */
private fun doSearch(
    coroutineScope: CoroutineScope,
    keyword: MutableState<String>,
    searching: MutableState<Boolean>,
    groupId: Int,
    results: MutableState<List<SearchResultItem>>,
    searched: MutableState<Boolean>
) {
    // A blank keyword such as three spaces returns before the flag is set, so nothing changes.
    if (keyword.value.isBlank()) return
    searching.value = true
    coroutineScope.launch {
        // The local state serves as an out parameter, and only its value after the call is read.
        val found = mutableStateOf<List<ChatMessage>>(emptyList())
        searchGroupMessagesAndRecord(groupId, keyword, AuthManager.chatUserId, found, searched)
        // If decrypt returns null, the stored content is shown as is.
        results.value = found.value.map { m ->
            val text = when (m.type) {
                "text" -> ChatCrypto.decrypt(m.content, groupId) ?: m.content
                "image" -> "[图片]"
                "voice" -> "[语音]"
                else -> m.content
            }
            SearchResultItem(m.id, m.senderName, text, ChatCrypto.smartFormatTime(m.time))
        }
        searching.value = false
    }
}
