/*
 * Posts a new nickname and returns the nickname from the reply's data object, which must be
 * present.
 */
package com.solrinex.app.network

import org.json.JSONObject

/** 更新个人资料 */
private suspend fun updateProfileRequest(nickname: String, token: String): String {
    val body = JSONObject().put("nickname", nickname)
    val json = ChatApiClient.post("/api/users/profile", token, body)
    return json.getJSONObject("data").optString("nickname")
}
