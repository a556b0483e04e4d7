/*
 * Uploads image bytes as a multipart form to the avatar endpoint and returns the avatar value from
 * the reply's data object; errors become exceptions that prefer the server's detail text.
 */
package com.solrinex.app.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/** 上传头像文件 */
private suspend fun uploadAvatarRequest(data: ByteArray, mimeType: String, token: String): String {
    val fileBody = data.toRequestBody(mimeType.toMediaType())
    val multipart = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("file", "avatar.jpg", fileBody)
        .build()
    val request = Request.Builder()
        .url("${ChatApiClient.CHAT_BASE_URL}/api/users/avatar")
        .post(multipart)
        .header("Authorization", ChatApiClient.authHeader(token))
        .build()
    return ChatApiClient.client.newCall(request).execute().use { resp ->
        val respBody = resp.body?.string() ?: throw Exception("空响应")
        if (resp.isSuccessful) {
            JSONObject(respBody).getJSONObject("data").getString("avatar")
        } else {
            // For a non-2xx reply, a detail field becomes the message; otherwise the message is
            // 上传失败 HTTP plus the status code, for example 上传失败 HTTP 413.
            try {
                val json = JSONObject(respBody)
                throw Exception(json.optString("detail", "上传失败 HTTP ${resp.code}"))
            } catch (e: JSONException) { throw Exception("上传失败 HTTP ${resp.code}") }
            catch (e: Exception) { throw e }
        }
    }
}
