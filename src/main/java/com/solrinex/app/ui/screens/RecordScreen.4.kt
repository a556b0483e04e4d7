package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.theme.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// StatsTab loads the statistics and shows a loading, expired-login, empty or
// detailed view.
@Composable
private fun StatsTab(cardColor: Color, textColor: Color, goldColor: Color, dimColor: Color, refreshTrigger: Int = 0) {
    val scope = rememberCoroutineScope()
    // Precondition: a token must be set before this tab is composed, or this throws.
    val token = AuthManager.token!!
    var stats by remember { mutableStateOf<JSONObject?>(null) }
    var loading by remember { mutableStateOf(true) }
    var tokenExpired by remember { mutableStateOf(false) }

    // refreshTrigger 变化时重新加载统计数据
    LaunchedEffect(refreshTrigger) {
        // Reset on every trigger change so an earlier expiry screen does not outlive a new load.
        loading = true
        tokenExpired = false
        scope.launch {
            try {
                // The request runs on the IO dispatcher; the result is assigned back on the
                // composition scope.
                val result = withContext(Dispatchers.IO) { ApiClient.getSummary(token) }
                stats = result
            } catch (e: Exception) {
                // Only a failure whose message contains this text counts as an expired login; any
                // other failure leaves stats unchanged, so the previous result or the empty view
                // is shown.
                if (e.message?.contains("Token已过期") == true) {
                    tokenExpired = true
                }
            }
            // Runs after both success and a caught failure, so the spinner always ends.
            loading = false
        }
    }

    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = goldColor)
        }
    } else if (tokenExpired) {
        Box(modifier = Modifier.fillMaxSize().background(cardColor.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🔒", fontSize = 64.sp, modifier = Modifier.padding(bottom = 16.dp))
                Text("登录已过期", color = textColor, fontSize = 20.sp, modifier = Modifier.padding(bottom = 8.dp))
                Text("请退出后重新登录查看战绩数据", color = dimColor, fontSize = 14.sp, modifier = Modifier.padding(bottom = 32.dp))
            }
        }
    } else if (stats == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("暂无数据", color = dimColor, fontSize = 16.sp)
        }
    } else {
        // Non-null here because the previous branch handles null.
        val json = stats!!
        LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { StatsSummary(cardColor, goldColor, json, dimColor, textColor) }
            item { StatsDetails(cardColor, goldColor, dimColor) }
        }
    }
}
