package com.solrinex.app.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

object ChatApiClient {

    /**
     * Runs on the IO dispatcher because execute() blocks the calling thread.
     */
    private suspend fun post(jsonBody: JSONObject?, path: String, token: String): JSONObject = withContext(Dispatchers.IO) {
        val mediaType = "application/json; charset=utf-8".toMediaType()
        // A null body still sends "{}", so the request always carries a JSON payload.
        val reqBody = if (jsonBody != null) jsonBody.toString().toRequestBody(mediaType) else "{}".toRequestBody(mediaType)
        val request = Request.Builder().url("$CHAT_BASE_URL$path").post(reqBody)
            .header("Authorization", authHeader(token)).build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: throw Exception("空响应")
            if (!response.isSuccessful) {
                try {
                    val json = JSONObject(body)
                    // This Exception is not a JSONException, so it escapes the catch below; only
                    // an unparseable error body falls back to the bare HTTP code.
                    throw Exception(json.optString("detail", "HTTP ${response.code}"))
                } catch (e: JSONException) { throw Exception("HTTP ${response.code}") }
            }
            // A successful response whose body is not JSON throws JSONException to the caller.
            JSONObject(body)
        }
    }

    suspend fun postPublic(jsonBody: JSONObject, path: String): JSONObject = withContext(Dispatchers.IO) {
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val reqBody = jsonBody.toString().toRequestBody(mediaType)
        // Unlike post, no Authorization header is sent.
        val request = Request.Builder().url("$CHAT_BASE_URL$path").post(reqBody).build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: throw Exception("空响应")
            if (!response.isSuccessful) {
                try {
                    val json = JSONObject(body)
                    throw Exception(json.optString("detail", "HTTP ${response.code}"))
                } catch (e: JSONException) { throw Exception("HTTP ${response.code}") }
            }
            JSONObject(body)
        }
    }

    suspend fun get(path: String, token: String): JSONObject = withContext(Dispatchers.IO) {
        val request = Request.Builder().url("$CHAT_BASE_URL$path").get()
            .header("Authorization", authHeader(token)).build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: throw Exception("空响应")
            if (!response.isSuccessful) {
                try {
                    val json = JSONObject(body)
                    throw Exception(json.optString("detail", "HTTP ${response.code}"))
                } catch (e: JSONException) { throw Exception("HTTP ${response.code}") }
            }
            JSONObject(body)
        }
    }

    suspend fun delete(path: String, token: String): JSONObject = withContext(Dispatchers.IO) {
        val request = Request.Builder().url("$CHAT_BASE_URL$path").delete()
            .header("Authorization", authHeader(token)).build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: throw Exception("空响应")
            if (!response.isSuccessful) {
                try {
                    val json = JSONObject(body)
                    throw Exception(json.optString("detail", "HTTP ${response.code}"))
                } catch (e: JSONException) { throw Exception("HTTP ${response.code}") }
            }
            JSONObject(body)
        }
    }

    /** 下载同步导出数据的原始字节 */
    suspend fun downloadSyncExport(token: String): ByteArray = withContext(Dispatchers.IO) {
        val request = Request.Builder().url("$CHAT_BASE_URL/api/sync/export")
            .get().header("Authorization", authHeader(token)).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // An error response with no body goes through the same parse, which fails and
                // yields only the HTTP code.
                val body = response.body?.string() ?: ""
                try {
                    val json = JSONObject(body)
                    throw Exception(json.optString("detail", "HTTP ${response.code}"))
                } catch (e: JSONException) { throw Exception("HTTP ${response.code}") }
            }
            // Raw bytes are read only on success; the body cannot be read a second time.
            response.body?.bytes() ?: throw Exception("空响应")
        }
    }

    suspend fun loadAvatar(avatarUrl: String): Bitmap = withContext(Dispatchers.IO) {
        // Paths not starting with "http" are taken as relative to the chat server. No
        // Authorization header is sent.
        val url = if (avatarUrl.startsWith("http")) avatarUrl else "$CHAT_BASE_URL$avatarUrl"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Exception("头像加载失败 HTTP ${response.code}")
            val bytes = response.body?.bytes() ?: throw Exception("空头像")
            // decodeByteArray returns null for data it cannot decode, so this is turned into an
            // exception.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw Exception("头像解析失败")
        }
    }

    /** 下载聊天文件原始字节 */
    suspend fun downloadFile(fileId: String, token: String): ByteArray = withContext(Dispatchers.IO) {
        val request = Request.Builder().url("$CHAT_BASE_URL/api/files/$fileId")
            .get().header("Authorization", authHeader(token)).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw Exception("下载失败 HTTP ${response.code}")
            }
            response.body?.bytes() ?: throw Exception("空文件")
        }
    }
}
