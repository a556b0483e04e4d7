/*
 * Builds a conversation record from a JSON object. Nested members go through ConvMember.fromJson
 * and last_msg goes through ChatMessagePreview.fromJson. Missing keys fall back to zero, false or
 * empty values. Optional text fields become null when they are empty or literally "null".
 */
package com.solrinex.app.model

import org.json.JSONObject

data class Conversation(
    val id: Int,
    val name: String,
    val isPrivate: Boolean = false,
    val peerUserId: Int = 0,
    val ownerId: Int = 0,
    val memberCount: Int = 0,
    val members: List<ConvMember> = emptyList(),
    val avatar: String? = null,
    val lastMsg: ChatMessagePreview? = null,
    val unread: Int = 0,
    val prefix: String = "",
    val pinned: Boolean = false,
    val pinnedAt: String? = null,
    val bgColor: String? = null
) {
    companion object {
        fun fromJson(json: JSONObject): Conversation {
            val lastMsgJson = json.optJSONObject("last_msg")
            val membersJson = json.optJSONArray("members")
            // A missing members array gives an empty list, not null. Each element must be an
            // object, because getJSONObject throws otherwise.
            val members = if (membersJson != null) {
                (0 until membersJson.length()).map { ConvMember.fromJson(membersJson.getJSONObject(it)) }
            } else emptyList()

            return Conversation(
                id = json.optInt("id"),
                name = json.optString("name"),
                isPrivate = json.optBool("is_private"),
                peerUserId = json.optInt("peer_user_id"),
                ownerId = json.optInt("owner_id"),
                memberCount = json.optInt("member_count"),
                members = members,
                avatar = json.optString("avatar").takeIf { it.isNotEmpty() && it != "null" },
                lastMsg = if (lastMsgJson != null) ChatMessagePreview.fromJson(lastMsgJson) else null,
                unread = json.optInt("unread"),
                prefix = json.optString("prefix"),
                pinned = json.optBool("pinned"),
                pinnedAt = json.optString("pinned_at").takeIf { it.isNotEmpty() && it != "null" },
                bgColor = json.optString("bg_color").takeIf { it.isNotEmpty() && it != "null" }
            )
        }
    }
}
