/*
 * Downloads an update package and opens the system installer for it. Invoking starts a coroutine
 * on the given scope that sets the downloading flag and tries each distinct non-empty URL until
 * one download succeeds. It then writes the bytes to a fixed file in the external cache and shares
 * that file through a FileProvider URI. downloadProgress reports each stage or the error.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.solrinex.app.model.VersionInfo
import com.solrinex.app.network.ApiClient
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SettingsDownloadAction(
    private val scope: CoroutineScope,
    private val info: VersionInfo,
    private val downloading: MutableState<Boolean>,
    private val downloadProgress: MutableState<String>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            downloading.value = true
            downloadProgress.value = "下载中..."
            try {
                // 先尝试主URL，失败则用备用URL
                val urls = listOf(info.downloadUrl, info.fallbackUrl)
                    .filter { it.isNotEmpty() }.distinct()
                // Stays null when both URLs are empty. The chain below then does nothing, so the
                // in-progress text is never replaced.
                var downloadResult: Result<ByteArray>? = null
                for (url in urls) {
                    downloadResult = ApiClient.download(url)
                    if (downloadResult.isSuccess) break
                }
                downloadResult?.onSuccess { data ->
                    downloadProgress.value = "下载完成，安装中..."
                    val file = File(context.externalCacheDir, "lottery_update.apk")
                    file.writeBytes(data)
                    // The authority must match a FileProvider declared for this package; otherwise
                    // getUriForFile throws and the catch below reports it.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, "application/vnd.android.package-archive")
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }?.onFailure { e ->
                    downloadProgress.value = "下载失败: ${e.message}"
                }
            } catch (e: Exception) {
                downloadProgress.value = "错误: ${e.message}"
            }
            // Reached after success or any caught exception, clearing the busy flag.
            downloading.value = false
        }
    }
}
