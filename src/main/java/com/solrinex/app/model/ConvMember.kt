/*
 * Holds one conversation member, built from a JSON object by fromJson.
 */
package com.solrinex.app.model

import org.json.JSONObject

data class ConvMember(
    val userId: Int,
    val nickname: String,
    val avatar: String? = null
) {
    companion object {
        fun fromJson(json: JSONObject): ConvMember {
            return ConvMember(
                userId = json.optInt("user_id"),
                nickname = json.optString("nickname"),
                avatar = json.optString("avatar").takeIf { it.isNotEmpty() && it != "null" }
            )
        }
    }
}
