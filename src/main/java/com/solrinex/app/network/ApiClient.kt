package com.solrinex.app.network

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.solrinex.app.Constants
import com.solrinex.app.model.VersionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * HTTP client of the draws and accounts backend at Constants.BASE_URL (read on every call).
 * Every call runs on the IO dispatcher; authenticated calls send "Authorization: Bearer <token>".
 */
object ApiClient {
    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    private val JSON = "application/json; charset=utf-8".toMediaType()

    private fun url(path: String) = Constants.BASE_URL + path

    private fun request(url: String, token: String? = null): Request.Builder =
        Request.Builder().url(url).apply { if (token != null) header("Authorization", "Bearer $token") }

    /** The body of a 2xx answer; any other status is a failure. */
    private suspend fun fetch(req: Request): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            http.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: ""
                if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
                body
            }
        }
    }

    /** The parsed body whatever the status (error answers carry success/error too); null on failure. */
    private suspend fun fetchJson(req: Request): JSONObject? = withContext(Dispatchers.IO) {
        try {
            http.newCall(req).execute().use { JSONObject(it.body?.string() ?: "") }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getRaw(path: String): Result<String> = fetch(request(url(path)).build())

    suspend fun getRawFullUrl(url: String): Result<String> = fetch(request(url).build())

    suspend fun getAuthRaw(path: String, token: String): JSONObject? = fetchJson(request(url(path), token).build())

    suspend fun postAuthRaw(path: String, token: String, body: JSONObject): JSONObject? =
        fetchJson(request(url(path), token).post(body.toString().toRequestBody(JSON)).build())

    suspend fun deleteAuthRaw(path: String, token: String): JSONObject? =
        fetchJson(request(url(path), token).delete().build())

    /** Without token. Throws on a network error or a body that is not JSON. */
    suspend fun postRaw(path: String, body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val req = request(url(path)).post(body.toString().toRequestBody(JSON)).build()
        http.newCall(req).execute().use { JSONObject(it.body?.string() ?: "") }
    }

    /** The HTTP status of the answer, 0 when the server cannot be reached. */
    suspend fun postWithAuthCode(path: String, token: String, body: JSONObject): Int = withContext(Dispatchers.IO) {
        try {
            val req = request(url(path), token).post(body.toString().toRequestBody(JSON)).build()
            http.newCall(req).execute().use { it.code }
        } catch (e: IOException) {
            0
        }
    }

    /** GET /api/version; a failure when the server has no newer version than currentVersionCode. */
    suspend fun checkVersion(currentVersionCode: Int): Result<VersionInfo> =
        getRaw("/api/version").mapCatching { body ->
            val info = Gson().fromJson(JsonParser.parseString(body).asJsonObject.get("data"), VersionInfo::class.java)
                ?: throw IOException("检查失败")
            if (info.versionCode <= currentVersionCode) throw IOException("已是最新版本")
            info
        }

    suspend fun download(url: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        runCatching {
            http.newCall(request(url).build()).execute().use { resp ->
                if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
                resp.body?.bytes() ?: ByteArray(0)
            }
        }
    }

    /** The bets summary (GET /api/bets/stats, its data); throws "Token已过期" when the server refuses the token. */
    suspend fun getSummary(token: String): JSONObject? {
        val json = getAuthRaw("/api/bets/stats", token) ?: throw IOException("网络错误")
        if (!json.optBoolean("success")) throw IOException("Token已过期")
        return json.optJSONObject("data")
    }
}
