/*
 * Holds one friend's profile and builds it from a server JSON object, where optional text fields
 * that are empty or the literal text "null" become Kotlin nulls.
 */
package com.solrinex.app.model

import org.json.JSONObject

/**
 * When the constructor is called directly, displayName defaults to nickname, matching the fallback
 * used in fromJson.
 */
data class Friend(
    val id: Int,
    val username: String,
    val nickname: String,
    val displayName: String = nickname,
    val avatar: String? = null,
    val online: Boolean = false,
    val time: String? = null,
    val remark: String? = null,
    val phone: String? = null,
    val blocked: Boolean = false,
) {
    companion object {
        fun fromJson(json: JSONObject): Friend {
            val nickname = json.optString("nickname")
            // An empty or "null" display_name falls back to nickname, so
            // {"nickname":"Ann","display_name":"null"} gives displayName "Ann".
            val displayName = json.optString("display_name").let { if (it.isNotEmpty() && it != "null") it else nickname }
            // A missing key gives an empty string from optString and 0 from optInt, so absent
            // optional text fields end up null.
            return Friend(
                id = json.optInt("id"),
                username = json.optString("username"),
                nickname = nickname,
                displayName = displayName,
                avatar = json.optString("avatar").ifEmpty { null }.takeIf { it != "null" },
                online = json.optBool("online"),
                time = json.optString("time").ifEmpty { null }.takeIf { it != "null" },
                remark = json.optString("remark").ifEmpty { null }.takeIf { it != "null" },
                phone = json.optString("phone").ifEmpty { null }.takeIf { it != "null" },
                blocked = json.optBool("blocked")
            )
        }
    }
}
