/*
 * Holds one group member parsed from a backend JSON object and exposes derived, read-only views of
 * it for member lists. fromJson maps the snake_case keys and turns an empty or literal "null"
 * avatar or joined_at into null. It reads muted and online leniently through optBool. The derived
 * properties are getters, so isMe is recomputed against AuthManager.chatUserId on every read
 * rather than fixed at parse time.
 */
package com.solrinex.app.model

import org.json.JSONObject

/**
 * 群成员模型
 */
data class ChatMember(
    val id: Int,
    val username: String,
    val nickname: String,
    val avatar: String? = null,
    val role: String,
    val muted: Boolean = false,
    val online: Boolean = false,
    val joinedAt: String? = null
) {
    // Read under these names by the member pickers and rows (RemoveMembersDialogContent, GroupMemberRow).
    val userId: Int get() = id
    val isMe: Boolean get() = id == com.solrinex.app.ui.theme.AuthManager.chatUserId
    val photoPath: String get() = avatar.orEmpty()
    /**
     * Falls back to username when nickname is empty or whitespace only, so a member with nickname
     * " " shows the username.
     */
    val fullName: String get() = nickname.ifBlank { username }
    fun displayName(): String = fullName
    val statusText: String get() = if (online) "在线" else "离线"
    val isGroupAdmin: Boolean get() = role == "admin"

    companion object {
        /** 从后端 JSON 解析成员 */
        fun fromJson(json: JSONObject): ChatMember = ChatMember(
            id = json.optInt("id"),
            username = json.optString("username"),
            nickname = json.optString("nickname"),
            avatar = json.optString("avatar").let { if (it.isNotEmpty() && it != "null") it else null },
            role = json.optString("role"),
            muted = optBool(json, "muted"),
            online = optBool(json, "online"),
            joinedAt = json.optString("joined_at").let { if (it.isNotEmpty() && it != "null") it else null }
        )
    }
}
