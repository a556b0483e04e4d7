package com.solrinex.app.ui.components

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Full-screen web page for links that could not be resolved to a media URL, with close and reload
 * buttons. Live pages keep media playing without a user gesture.
 */
@Composable
fun InlineWebView(url: String, onClose: () -> Unit, isLive: Boolean = false) {
    val holder = remember { arrayOfNulls<WebView>(1) }
    Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Row(modifier = Modifier.fillMaxWidth()) {
            Box(modifier = Modifier.clickable { onClose() }) { ComposableSingletonsInlineWebViewKt.lambda_1() }
            Box(modifier = Modifier.clickable { holder[0]?.reload() }) { ComposableSingletonsInlineWebViewKt.lambda_2() }
        }
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = !isLive
                    webViewClient = WebViewClient()
                    loadUrl(url)
                    holder[0] = this
                }
            },
            onRelease = { it.destroy() },
            modifier = Modifier.fillMaxWidth().weight(1f)
        )
    }
}
