/*
 * Hosts a four-tab home screen driven by one saveable tab index, which sets the top-bar title,
 * whether the add menu appears, which bottom label is highlighted and which child screen fills the
 * body. Only bottom-bar clicks change that index; the top bar and body just read it. Leaving this
 * screen happens through the callbacks passed in. The child screens receive the view model and the
 * light palette colours chosen here, and the discover tab instead gets a closure that refreshes
 * conversations and friends.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.Conversation
import com.solrinex.app.model.Friend
import com.solrinex.app.ui.theme.BackgroundStart
import com.solrinex.app.ui.theme.CardBackground
import com.solrinex.app.ui.theme.LightBackgroundEnd
import com.solrinex.app.ui.theme.LightBackgroundMid
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary
import com.solrinex.app.viewmodel.ChatViewModel

/**
 * A tab's position in this list is the index stored in selectedTab, and the title and body when
 * blocks map those same indices, so reordering here without changing them pairs labels with the
 * wrong title and content.
 */
private val tabs = listOf(
    TabItem("聊天", "💬"),
    TabItem("通讯录", "📒"),
    TabItem("发现", "🔍"),
    TabItem("我的", "👤")
)

/**
 * Only onOpenSystemMessages and onBack have no-op defaults; the caller must supply every other
 * navigation callback.
 */
@Composable
fun MainScreen(
    viewModel: ChatViewModel,
    onOpenConversation: (Conversation) -> Unit,
    onOpenSystemMessages: () -> Unit = {},
    onOpenSettings: () -> Unit,
    onOpenFriendRequests: () -> Unit,
    onOpenAddFriend: () -> Unit,
    onOpenGroups: () -> Unit,
    onOpenCreateGroup: () -> Unit,
    onOpenFriendDetail: (Friend) -> Unit,
    onLogout: () -> Unit,
    onBack: () -> Unit = {}
) {
    // rememberSaveable keeps the chosen tab across configuration changes and saved-state
    // restoration; it starts at 0, the chat tab.
    var selectedTab by rememberSaveable { mutableStateOf(0) }
    // darkMode is fixed to false, so each darkMode check below resolves to its light colour, and
    // the values after it come straight from the light palette.
    val darkMode = false
    val bgStart = LightBackgroundStart
    val cardBg = LightCardBackground
    val textPrimary = LightTextPrimary
    val textSecondary = LightTextSecondary
    val accent = LightGoldPrimary

    // Index 3, like any value outside 0 to 2, falls to else and shows the profile title; tab 0
    // shows the app name rather than its tab label.
    val title = when (selectedTab) {
        0 -> "彩聊"
        1 -> "通讯录"
        2 -> "发现"
        else -> "我的"
    }

    // The Scaffold paints no background of its own; the body colour comes from the gradient Box
    // drawn inside the content padding.
    Scaffold(
        topBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (darkMode) BackgroundStart else LightBackgroundStart)
                    .padding(vertical = 12.dp)
            ) {
                // 返回按钮（小）
                Text(
                    text = "←",
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(start = 16.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { onBack() }
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    color = textPrimary,
                    fontSize = 22.sp
                )
                // 标题居中
                Text(
                    text = title,
                    modifier = Modifier.align(Alignment.Center),
                    color = textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // The add button and its menu are composed only while the chat tab is selected.
                if (selectedTab == 0) {
                    Box(modifier = Modifier.align(Alignment.CenterEnd)) {
                        // This state lives inside the selectedTab == 0 branch, so leaving the chat
                        // tab discards it and the menu starts closed when the tab returns.
                        var showMenu by remember { mutableStateOf(false) }
                        // +号按钮容器
                        Text(
                            text = "➕",
                            modifier = Modifier
                                .padding(end = 16.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { showMenu = true },
                            fontSize = 20.sp
                        )

                        if (showMenu) {
                            // Each item clears showMenu before calling its navigation callback,
                            // and a tap outside clears it through onDismissRequest, so the menu is
                            // closed before navigation runs.
                            DropdownMenu(
                                expanded = showMenu,
                                onDismissRequest = { showMenu = false },
                                modifier = Modifier.background(if (darkMode) CardBackground else Color.White)
                            ) {
                                // 创建群聊
                                DropdownMenuItem(
                                    text = { Text("创建群聊", color = textPrimary) },
                                    onClick = { showMenu = false; onOpenCreateGroup() },
                                    colors = MenuDefaults.itemColors(textColor = textPrimary)

                                )

                                Divider(
                                    color = Color.Gray.copy(alpha = 0.1f),
                                    thickness = 0.5.dp
                                )

                                // 添加朋友
                                DropdownMenuItem(
                                    text = { Text("添加朋友", color = textPrimary) },
                                    onClick = { showMenu = false; onOpenAddFriend() },
                                    colors = MenuDefaults.itemColors(textColor = textPrimary)
                                )
                            }
                        }
                    }
                }
            }
        },
        bottomBar = {
            Surface(
                color = if (darkMode) CardBackground else Color.White,
                tonalElevation = 0.dp
            ) {
                // Each tab column takes weight 1f, so the four tabs split the row width equally.
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                    // A tap writes the column's index into selectedTab, which recomposes the
                    // title, the add button and the body together.
                    tabs.forEachIndexed { index, tab ->
                        val selected = selectedTab == index
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { selectedTab = index },
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(text = tab.icon, fontSize = 20.sp)
                            // The selected label uses LightGoldPrimary directly, while unselected
                            // labels use textSecondary.
                            Text(
                                text = tab.label,
                                color = if (selected) LightGoldPrimary else textSecondary,
                                fontSize = 11.sp
                            )
                        }
                    }
                }
            }
        },
        containerColor = Color.Transparent
    ) { padding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(padding).background(
                Brush.verticalGradient(listOf(bgStart, LightBackgroundMid, LightBackgroundEnd))
            )
        ) {
            // Colours go in by position as card background, primary text, secondary text and
            // accent; chat gets the conversation and system-message callbacks, contacts the friend
            // and group ones, and profile the settings and logout ones.
            when (selectedTab) {
                0 -> ChatListScreen(viewModel, onOpenConversation, onOpenSystemMessages, cardBg, textPrimary, textSecondary, accent)
                1 -> ContactsScreen(viewModel, onOpenFriendRequests, onOpenGroups, onOpenFriendDetail, cardBg, textPrimary, textSecondary, accent)
                // Discover gets no view model; its last argument is the lambda from
                // discoverAction, which calls refreshConversations and then refreshFriends.
                2 -> DiscoverScreen(cardBg, textPrimary, textSecondary, accent, discoverAction(viewModel))
                else -> ProfileScreen(viewModel, onOpenSettings, onLogout, cardBg, textPrimary, textSecondary, accent)
            }
        }
    }
}

/** Pull to refresh on the discover tab: reloads the chat lists. */
private fun discoverAction(viewModel: ChatViewModel): () -> Unit = { viewModel.refreshConversations(); viewModel.refreshFriends() }
