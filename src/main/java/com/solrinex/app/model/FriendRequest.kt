/*
 * Holds one friend request and parses it from a JSON object, turning empty or "null" optional text
 * into Kotlin nulls just as Friend does.
 */
package com.solrinex.app.model

import org.json.JSONObject

/**
 * id comes from the JSON "id" key, while peerId is read separately from "peer_id".
 */
data class FriendRequest(
    val id: Int,
    val peerId: Int,
    val username: String,
    val nickname: String,
    val avatar: String? = null,
    val online: Boolean = false,
    val message: String? = null,
    val status: String = "pending",
    val time: String? = null,
) {
    companion object {
        fun fromJson(json: JSONObject): FriendRequest {
            // status becomes "pending" when the key is missing, but an empty value stays empty.
            return FriendRequest(
                id = json.optInt("id"),
                peerId = json.optInt("peer_id"),
                username = json.optString("username"),
                nickname = json.optString("nickname"),
                avatar = json.optString("avatar").ifEmpty { null }.takeIf { it != "null" },
                online = json.optBool("online"),
                message = json.optString("message").ifEmpty { null }.takeIf { it != "null" },
                status = json.optString("status", "pending"),
                time = json.optString("time").ifEmpty { null }.takeIf { it != "null" },
            )
        }
    }
}
