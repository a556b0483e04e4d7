/*
 * Fetches the server's version record, trying the primary API path first and a fixed fallback URL
 * if that request fails. It then rewrites the download link against Constants.BASE_URL, sets a
 * fixed fallback APK link, and passes the record to onResult only when its versionCode is greater
 * than currentVersionCode. On failure, onError is called if provided, then onResult(null).
 */
package com.solrinex.app.viewmodel

import com.google.gson.JsonParser
import com.solrinex.app.Constants
import com.solrinex.app.model.VersionInfo
import com.solrinex.app.network.ApiClient

suspend fun MainViewModel.checkUpdate(currentVersionCode: Int, onError: ((String) -> Unit)? = null, onResult: (VersionInfo?) -> Unit) {
        try {
            // 优先走 API 主域名，失败则走备用域名
            var result = ApiClient.getRaw("/api/version")
            if (result.isFailure) {
                result = ApiClient.getRawFullUrl("https://fallback.example/api/version")
            }
            result.onSuccess { body ->
                val json = JsonParser.parseString(body).asJsonObject
                val dataEl = json.get("data")
                var info = gson.fromJson(dataEl, VersionInfo::class.java)
                // 修正下载URL：相对路径 → API域名 / 备用域名
                val fullUrl = if (info.downloadUrl.isNotEmpty()) {
                    if (info.downloadUrl.startsWith("http")) info.downloadUrl
                    else Constants.BASE_URL + "/" + info.downloadUrl
                } else {
                    Constants.BASE_URL + "/lottery_latest.apk"
                }
                info = info.copy(
                    downloadUrl = fullUrl,
                    fallbackUrl = Constants.BASE_URL + "/lottery_latest.apk"
                )
                onResult(if (info.versionCode > currentVersionCode) info else null)
            }.onFailure { e ->
                onError?.invoke("网络错误: ${e.message}")
                onResult(null)
            }
        } catch (e: Exception) {
            onError?.invoke("异常: ${e.message}")
            onResult(null)
        }
    }
