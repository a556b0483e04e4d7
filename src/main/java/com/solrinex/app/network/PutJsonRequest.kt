/*
 * Sends an authorized PUT with a JSON body to a path under the chat base URL and returns the
 * parsed reply, turning failures into exceptions that prefer the server's detail message.
 */
package com.solrinex.app.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/** PUT JSON 请求 */
private suspend fun putJsonRequest(jsonBody: JSONObject?, path: String, token: String): JSONObject {
    val mediaType = "application/json; charset=utf-8".toMediaType()
    // A null jsonBody still sends an empty JSON object.
    val body = jsonBody?.toString()?.toRequestBody(mediaType)
        ?: "{}".toRequestBody(mediaType)
    val request = Request.Builder()
        .url("${ChatApiClient.CHAT_BASE_URL}$path")
        .put(body)
        .header("Authorization", ChatApiClient.authHeader(token))
        .build()
    return ChatApiClient.client.newCall(request).execute().use { resp ->
        val respBody = resp.body?.string() ?: throw Exception("空响应")
        if (resp.isSuccessful) {
            JSONObject(respBody)
        } else {
            // A 404 with {"detail":"gone"} fails with the message gone, and a non-JSON body fails
            // with HTTP 404; the detail exception is not a JSONException, so it skips the first
            // catch and is rethrown unchanged.
            try {
                val json = JSONObject(respBody)
                throw Exception(json.optString("detail", "HTTP ${resp.code}"))
            } catch (e: JSONException) {
                throw Exception("HTTP ${resp.code}")
            } catch (e: Exception) {
                throw e
            }
        }
    }
}
