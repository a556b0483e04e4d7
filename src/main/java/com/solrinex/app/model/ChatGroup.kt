/*
 * Immutable chat group value with an optional last-message preview and an unread count, built from
 * a JSON object by fromJson, which maps snake_case keys onto the fields.
 */
package com.solrinex.app.model

import org.json.JSONObject

data class ChatGroup(
    val id: Int,
    val name: String,
    val announcement: String = "",
    val ownerId: Int = 0,
    val isDefault: Boolean = false,
    val isPrivate: Boolean = false,
    val peerUserId: Int = 0,
    val memberCount: Int = 0,
    val lastMsg: ChatMessagePreview? = null,
    val unread: Int = 0
) {
    companion object {
        /**
         * Missing numeric or text keys fall back to 0 or an empty string instead of throwing, so
         * even id becomes 0 when absent.
         */
        fun fromJson(json: JSONObject): ChatGroup {
            // This is null when last_msg is absent or not an object, which leaves lastMsg null.
            val lastMsgJson = json.optJSONObject("last_msg")
            return ChatGroup(
                id = json.optInt("id"),
                name = json.optString("name"),
                announcement = json.optString("announcement"),
                ownerId = json.optInt("owner_id"),
                isDefault = optBool(json, "is_default"),
                isPrivate = optBool(json, "is_private"),
                peerUserId = json.optInt("peer_user_id"),
                memberCount = json.optInt("member_count"),
                lastMsg = if (lastMsgJson != null) ChatMessagePreview.fromJson(lastMsgJson) else null,
                unread = json.optInt("unread")
            )
        }
    }
}
