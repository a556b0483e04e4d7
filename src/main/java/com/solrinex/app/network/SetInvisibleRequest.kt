/*
 * Switches the user's invisible flag through ChatApiClient.post, sending the boolean as 1 or 0.
 */
package com.solrinex.app.network

import org.json.JSONObject

/** 设置隐身 */
private suspend fun setInvisibleRequest(invisible: Boolean, token: String): JSONObject {
    val body = JSONObject().put("invisible", if (invisible) 1 else 0)
    return ChatApiClient.post("/api/users/invisible", token, body)
}
