/*
 * Represents one chat message parsed from a backend JSON object, keyed by group_id and sender_id.
 * Whether the message is the current user's is fixed at parse time from the myId passed in.
 */
package com.solrinex.app.model

import org.json.JSONObject

/**
 * 聊天消息模型
 */
data class ChatMessage(
    val id: Int,
    val groupId: Int,
    val type: String,
    val content: String,
    val senderId: Int,
    val senderName: String,
    val fileId: String? = null,
    val duration: Int = 0,
    val time: String,
    val recalled: Boolean = false,
    val isPrivate: Boolean = false,
    val privateViewed: Boolean = false,
    val isMine: Boolean = false
) {
    /**
     * type defaults to "text" only when the key is absent. Missing numeric keys read as 0, and an
     * empty or literal "null" file_id becomes null. Example: sender_id 7 with myId 7 gives isMine
     * true, and that instance keeps true even if the caller's id later changes.
     */
    companion object {
        /**
         * 从后端 JSON 解析消息
         */
        fun fromJson(json: JSONObject, myId: Int): ChatMessage = ChatMessage(
            id = json.optInt("id"),
            groupId = json.optInt("group_id"),
            type = json.optString("type", "text"),
            content = json.optString("content"),
            senderId = json.optInt("sender_id"),
            senderName = json.optString("sender_name"),
            fileId = json.optString("file_id").let { if (it.isNotEmpty() && it != "null") it else null },
            duration = json.optInt("duration"),
            time = json.optString("time"),
            recalled = optBool(json, "recalled"),
            isPrivate = optBool(json, "is_private"),
            privateViewed = optBool(json, "private_viewed"),
            isMine = json.optInt("sender_id") == myId
        )
    }
}
