package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.theme.AuthManager
import kotlinx.coroutines.launch
import org.json.JSONObject

// 期统计（按期分组）
@Composable
private fun PeriodStatsTab(
    cardColor: Color,
    textColor: Color,
    goldColor: Color,
    dimColor: Color,
    refreshTrigger: Int = 0,
    onEditBet: (String, Int) -> Unit = { _, _ -> },
    onBetChanged: () -> Unit = {}
) {
    // Throws if AuthManager.token is null, so this tab must only be shown after login.
    val token = AuthManager.token!!
    val coroutineScope = rememberCoroutineScope()
    val clipboardManager = androidx.compose.ui.platform.LocalClipboardManager.current
    val context = androidx.compose.ui.platform.LocalContext.current
    var bets by remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var tokenExpired by remember { mutableStateOf(false) }
    // Remembered without a key, so a refresh does not recompute it; it changes only when the tab
    // re-enters composition.
    val todayIssue = remember { getTodayIssue() }
    
    // 删除确认弹窗状态
    var deleteIssue by remember { mutableStateOf(0) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // 初始加载和刷新触发
    LaunchedEffect(refreshTrigger) {
        // Reset both flags before reloading so the spinner shows and an earlier expiry screen is
        // cleared.
        loading = true
        tokenExpired = false
        // This job runs in the screen's scope, so it is not cancelled when refreshTrigger changes
        // and the effect restarts.
        coroutineScope.launch {
            loadBets(token, { bets = it }, { tokenExpired = it }, { loading = it })
        }
    }

    // Checked before the expiry and empty cases because bets stays empty while loading, and the
    // empty message would otherwise flash.
    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = goldColor)
        }
        return
    }

    if (tokenExpired) {
        Box(modifier = Modifier.fillMaxSize().background(cardColor.copy(0.3f)), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🔒", fontSize = 64.sp, modifier = Modifier.padding(bottom = 16.dp))
                Text("登录已过期", color = textColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("请重新登录查看战绩", color = dimColor, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
            }
        }
        return
    }

    // Reached only after a load finished with a valid token.
    if (bets.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("暂无战绩记录", color = dimColor, fontSize = 16.sp)
        }
        return
    }

    // 每期点击展开状态
    val expandedIssues = remember {
        mutableStateMapOf<Int, Boolean>()
    }

    // 每期显示
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        itemsIndexed(bets) { idx, bet ->
            BetItem(
                bet = bet,
                expandedIssues = expandedIssues,
                todayIssue = todayIssue,
                cardColor = cardColor,
                clipboardManager = clipboardManager,
                context = context,
                goldColor = goldColor,
                dimColor = dimColor,
                textColor = textColor,
                onEditBet = onEditBet,
                deleteIssue = deleteIssue,
                showDeleteDialog = showDeleteDialog
            )
        }
    }
}
