/*
 * Builds a lazy-list key for a chat row from its Triple; the index argument is not used.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.ChatMessage

private object ChatItemKey : Function2<Int, Pair<String, Triple<String?, String?, ChatMessage?>>, Any> {

    override fun invoke(p1: Int, p2: Pair<String, Triple<String?, String?, ChatMessage?>>): Any
    {
        val chatMessage = p2.second.third
        val bKey = p2.second.first
        val noticeText = p2.second.second
        // A message comes first, so id 42 gives "msg_42"; otherwise the notice text is used, and
        // otherwise the first slot.
        return if (chatMessage != null) "msg_${chatMessage.id}" else if (noticeText != null) "jr_notice_$noticeText" else "notice_$bKey"
    }
}
