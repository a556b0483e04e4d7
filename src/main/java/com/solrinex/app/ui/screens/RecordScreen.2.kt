package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.BackgroundEnd
import com.solrinex.app.ui.theme.BackgroundMid
import com.solrinex.app.ui.theme.BackgroundStart
import com.solrinex.app.ui.theme.CardBackground
import com.solrinex.app.ui.theme.GoldPrimary
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary
import com.solrinex.app.ui.theme.TextPrimary
import com.solrinex.app.ui.theme.TextSecondary
import com.solrinex.app.ui.theme.isInDarkTheme
import com.solrinex.app.viewmodel.MainViewModel

@Composable
fun RecordScreen(
    viewModel: MainViewModel,
    onNavigateToLogin: () -> Unit
) {
    // 根据主题选择配色
    val isDark = isInDarkTheme()
    // Only the start colour follows the theme. BackgroundMid and BackgroundEnd are the same in
    // both themes.
    val backgroundStart = if (isDark) BackgroundStart else LightBackgroundStart
    val cardBackground = if (isDark) CardBackground else LightCardBackground
    val textPrimary = if (isDark) TextPrimary else LightTextPrimary
    val goldPrimary = if (isDark) GoldPrimary else LightGoldPrimary
    val textSecondary = if (isDark) TextSecondary else LightTextSecondary

    // This is the tab index, from 0 to 2. It follows the order of the titles listed in the TabRow.
    var selectedTab by remember { mutableStateOf(0) }

    // 投注刷新触发
    val betRefreshTrigger by viewModel.betRefreshTrigger.collectAsState()
    // This counter is also bumped locally after a delete or a placed bet. All three tabs receive
    // it and use it as their reload signal.
    var refreshTrigger by remember { mutableStateOf(0) }
    // Each time the view-model trigger changes to a value above 0, bump the local counter that the
    // tabs watch. The initial 0 is skipped, so a first composition does not cause an extra reload.
    LaunchedEffect(betRefreshTrigger) {
        if (betRefreshTrigger > 0) refreshTrigger++
    }

    // 修改投注状态
    var editBetText by remember { mutableStateOf("") }
    // The edit state is filled by the period tab and read by the bet tab. It is reset to "" and 0
    // after a bet is placed or the edit is cleared.
    var editBetIssue by remember { mutableStateOf(0) }

    if (!AuthManager.isLoggedIn()) {
        // 未登录状态
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(backgroundStart, BackgroundMid, BackgroundEnd)
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "🏆",
                    fontSize = 64.sp,
                    modifier = Modifier.padding(bottom = 16.dp)
                )
                Text(
                    text = "登录后使用战绩功能",
                    color = textPrimary,
                    fontSize = 20.sp,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                Text(
                    text = "投注记录 · 输赢统计 · 自动判定",
                    color = textSecondary,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(bottom = 32.dp)
                )
                Button(
                    onClick = onNavigateToLogin,
                    colors = ButtonDefaults.buttonColors(containerColor = goldPrimary),
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.padding(horizontal = 40.dp)
                ) {
                    Text("立即登录", modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp))
                }
            }
        }
        // Returning here keeps the tabs out of composition while logged out. The remembered state
        // above is declared before this branch, so it is created whether or not the user is logged
        // in.
        return
    }

    // 已登录状态
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(backgroundStart, BackgroundMid, BackgroundEnd)
                )
            ),
        horizontalAlignment = Alignment.Start
    ) {
        // Tab行
        TabRow(
            selectedTabIndex = selectedTab,
            containerColor = cardBackground,
            contentColor = goldPrimary,
            modifier = Modifier.height(48.dp)
        ) {
            listOf("每期", "下单", "统计").forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab == index,
                    onClick = { selectedTab = index },
                    text = { Text(title) }
                )
            }
        }

        when (selectedTab) {
            // Editing copies the bet's text and issue into the edit state, then switches to the
            // bet tab, which receives them as editText and editIssue.
            0 -> PeriodStatsTab(cardBackground, textPrimary, goldPrimary, textSecondary, refreshTrigger,
                onEditBet = { betText, issue ->
                    editBetText = betText
                    editBetIssue = issue
                    selectedTab = 1
                },
                onDeleteBet = { refreshTrigger++ }
            )
            1 -> BetInputTab(cardBackground, textPrimary, goldPrimary, textSecondary,
                editText = editBetText,
                editIssue = editBetIssue,
                onBetPlaced = { refreshTrigger++; editBetText = ""; editBetIssue = 0; selectedTab = 0 },
                onClearEdit = { editBetText = ""; editBetIssue = 0 }
            )
            2 -> StatsTab(cardBackground, textPrimary, goldPrimary, textSecondary, refreshTrigger)
        }
    }
}
