/*
 * Uploads raw bytes with group, type and duration form fields and returns the file_id from the
 * reply's data object.
 */
package com.solrinex.app.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** 上传文件，返回 file_id */
private suspend fun uploadFileRequest(
    data: ByteArray, groupId: Int, fileType: String, duration: Int, token: String
): String {
    // The bytes are always labelled application/octet-stream and named file.bin, so file_type is
    // the only type hint sent.
    val fileBody = data.toRequestBody("application/octet-stream".toMediaType())
    val multipart = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("file", "file.bin", fileBody)
        .addFormDataPart("group_id", groupId.toString())
        .addFormDataPart("file_type", fileType)
        .addFormDataPart("duration", duration.toString())
        .build()
    val request = Request.Builder()
        .url("${ChatApiClient.CHAT_BASE_URL}/api/files/upload")
        .post(multipart)
        .header("Authorization", ChatApiClient.authHeader(token))
        .build()
    return ChatApiClient.client.newCall(request).execute().use { resp ->
        val respBody = resp.body?.string() ?: throw Exception("空响应")
        // Unlike the avatar upload, any non-2xx status fails with just the code, for example 上传失败
        // HTTP 500, and the body is ignored.
        if (resp.isSuccessful) {
            // A reply lacking data or file_id throws JSONException instead of returning.
            JSONObject(respBody).getJSONObject("data").getString("file_id")
        } else {
            throw Exception("上传失败 HTTP ${resp.code}")
        }
    }
}
