/*
 * Builds the app's root UI around one login flag: a remembered MutableState seeded from
 * AuthManager, set true by the loginCallback closure and false by the logoutAction closure, and
 * used as the key that gives each login its own NavController. The current back-stack entry drives
 * both the bottom bar's tab selection and the chat-route check that hides the bar. Effects tie
 * MainViewModel to the login flag and to the host lifecycle: loading and the approval check follow
 * login, resume runs the day-reset check and a refresh, and pause stops the background draw check.
 * Overlays for chat messages, the live draw, bet results and pending registrations come after the
 * Scaffold, each gated on login and ViewModel state.
 */
package com.solrinex.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.solrinex.app.ui.components.ChatBanner
import com.solrinex.app.ui.navigation.ChatNavGraph
import com.solrinex.app.ui.navigation.Screen
import com.solrinex.app.ui.navigation.screens
import com.solrinex.app.ui.screens.FilterPredictScreen
import com.solrinex.app.ui.screens.HomeScreen
import com.solrinex.app.ui.screens.SettingsScreen
import com.solrinex.app.ui.screens.StatsScreen
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.isInDarkTheme
import com.solrinex.app.ui.theme.themedCardBackground
import com.solrinex.app.ui.theme.themedNavIndicatorLine
import com.solrinex.app.ui.theme.themedNavSelectedBg
import com.solrinex.app.ui.theme.themedNavSelectedText
import com.solrinex.app.ui.theme.themedNavUnselectedText
import com.solrinex.app.ui.theme.themedTextDim
import com.solrinex.app.ui.theme.themedTextPrimary
import com.solrinex.app.viewmodel.ChatViewModel
import com.solrinex.app.viewmodel.MainViewModel

/** Route prefixes of the chat screens (Screen), where the draw bar and the bottom bar are hidden. */
private val chatRoutePrefixes = listOf(
    "discover", "contacts", "chat", "add_friend", "friend_request", "chat_profile", "chat_settings",
    "friend_detail/", "chat_room/", "system_messages", "group_list", "group_detail/", "create_group",
    "join_requests/", "group_admin/", "transfer_owner/", "private_chat_info/", "group_manage/"
)

/**
 * Root of the Compose app (MainActivity): the login gate, the tabs of ScreenKt.screens in the bottom
 * bar over the NavHost (AppContentLambda), and the registration-approval popup for admins.
 */
@Composable
fun GoldenDrawApp() {
    // Scoped to the nearest ViewModelStoreOwner, so recomposition gets the same MainViewModel
    // back, and that instance is handed to every screen below.
    val viewModel: MainViewModel = viewModel()
    // AuthManager is read only when this is first remembered; after that this state drives the UI,
    // so each login or logout must write it, as loginCallback and logoutAction do.
    val isLoggedIn = remember { mutableStateOf(AuthManager.isLoggedIn) }
    // One NavController per login: its back stack does not outlive a log-out.
    val navController = key(isLoggedIn.value) { rememberNavController() }
    // Used for the notification permission check and passed to the approve and reject actions of
    // the approvals dialog.
    val context = LocalContext.current
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = backStackEntry?.destination
    // A route is a chat route when it starts with any prefix: "chat_room/42" matches "chat_room/",
    // and the bare "chat" also matches routes such as "chat_settings". With no entry yet or a null
    // route the result is false, so the bottom bar shows.
    val isChatRoute = currentDestination?.route?.let { r -> chatRoutePrefixes.any { r.startsWith(it) } } ?: false
    val pendingApprovals by viewModel.pendingApprovals.collectAsState()
    // Kept as State holders rather than delegated values, so FullScreenLiveDrawContent gets the
    // holders and can read their latest values.
    val liveDraw = viewModel.liveDraw.collectAsState()
    val isLivePolling = viewModel.isLivePolling.collectAsState()
    // A null value means no result dialog. With 100 bet and 250 won, the message prints 100 and
    // 250 and a net of +150, because %+.0f always shows the sign. A net of exactly 0 counts as
    // non-negative and is shown in green.
    val profit by viewModel.profitPopup.collectAsState()
    // SideEffect runs after every successful composition, so MainActivity.navControllerRef follows
    // the controller that is replaced on each login change.
    SideEffect { MainActivity.navControllerRef = navController }

    // The launcher is registered during composition, as the Activity Result API requires, so the
    // effect below can launch it. The result goes to NotificationPermissionCallback.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(), NotificationPermissionCallback
    )
    // Keyed on Unit, so this runs once each time GoldenDrawApp enters composition.
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
    // request; newer ones are asked again on each entry while it is not granted.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    // Logged in (at start or after login): role and test mode, the draws, and the approvals for admins.
    LaunchedEffect(isLoggedIn.value) {
        if (isLoggedIn.value) {
            viewModel.checkTestModeStatus()
            viewModel.loadAll()
            viewModel.startApprovalCheck()
        } else {
            // This also runs at first composition when the app starts logged out. Each change of
            // the key cancels the previous run of this block and starts a new one.
            viewModel.stopApprovalCheck()
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // The observer holds the MutableState, not a copy of its value, so each resume sees the
        // current login state. checkNewDayReset runs on every resume, logged in or not.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.checkNewDayReset()
                if (isLoggedIn.value) viewModel.refreshOnResume()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the effect's result, which Compose disposes when lifecycleOwner changes or
        // this call leaves composition.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // A second, separate observer for ON_PAUSE. stopBackgroundDrawCheck runs on every pause,
    // whatever the login state.
    DisposableEffect(lifecycleOwner) {
        val pauseObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) viewModel.stopBackgroundDrawCheck()
        }
        lifecycleOwner.lifecycle.addObserver(pauseObserver)
        PauseObserverDisposable(lifecycleOwner, pauseObserver)
    }

    // Only the base Material scheme follows isInDarkTheme(); the bar, the dialogs and the texts
    // take their colours from the themed* helpers.
    MaterialTheme(colorScheme = if (isInDarkTheme()) darkColorScheme() else lightColorScheme()) {
        Scaffold(
            containerColor = Color.Transparent,
            bottomBar = {
                if (isLoggedIn.value && !isChatRoute) {
                    // drawBehind paints the top separator underneath the bar's own content.
                    NavigationBar(
                        containerColor = themedCardBackground(),
                        modifier = Modifier.drawBehind(navIndicatorDraw(themedNavIndicatorLine()))
                    ) {
                        // Items follow the order of screens. Selection walks the destination's
                        // hierarchy, so a destination inside a nested graph whose route equals a
                        // tab's route still marks that tab.
                        screens.forEach { screen ->
                            NavigationBarItem(
                                selected = currentDestination?.hierarchy?.any { it.route == screen.route } == true,
                                onClick = { navController.navigate(screen.route, navigateOptions(navController, screen)) },
                                icon = { Text(screen.icon, fontSize = 20.sp) },
                                label = { Text(screen.label, fontSize = 11.sp) },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedTextColor = themedNavSelectedText(),
                                    unselectedTextColor = themedNavUnselectedText(),
                                    indicatorColor = themedNavSelectedBg()
                                )
                            )
                        }
                    }
                }
            }
        ) { padding ->
            AppContentLambda(currentDestination, isChatRoute, viewModel, isLoggedIn, navController)(padding)
        }
        // New chat messages of rooms not open, over every screen
        if (isLoggedIn.value) ChatBanner(ChatViewModel.getInstance(), isInDarkTheme(), NavigateToChatRoom(navController), NavigateToChatScreen(navController))

        // Full-screen live draw while the draw is polled (background check, live or simulated draw).
        if (isLoggedIn.value && isLivePolling.value && liveDraw.value != null) {
            // FullScreenLiveDrawContent returns a composable lambda that is invoked at once. The
            // specialArrived and liveFinished states are collected only while this branch is
            // composed.
            FullScreenLiveDrawContent(
                viewModel, navController, liveDraw, isLivePolling,
                viewModel.specialArrived.collectAsState(), viewModel.liveFinished.collectAsState()
            )()
        }

        // The result of the user's bets once a draw has landed (checkProfitForIssue).
        profit?.let { p ->
            AlertDialog(
                onDismissRequest = { viewModel.dismissProfitPopup() },
                title = { Text("第${p.issue}期 战绩", color = themedTextPrimary()) },
                text = {
                    Text(
                        "投 ¥%.0f → 赢 ¥%.0f\n净盈亏 %+.0f".format(p.totalBet, p.totalWin, p.netProfit),
                        color = if (p.netProfit >= 0) Color(0xFF22C55E) else Color(0xFFEF4444), fontSize = 16.sp
                    )
                },
                confirmButton = { TextButton(onClick = { viewModel.dismissProfitPopup() }) { Text("知道了") } },
                containerColor = themedCardBackground()
            )
        }

        // The dialog stays up while the list is non-empty. Both dismissing it and the "later"
        // button call MarkApprovalsShownAction.
        if (isLoggedIn.value && pendingApprovals.isNotEmpty()) {
            AlertDialog(
                onDismissRequest = MarkApprovalsShownAction(viewModel),
                title = { Text("注册审批 (${pendingApprovals.size})", color = themedTextPrimary()) },
                text = {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        // The column scrolls inside the dialog, so any number of requests fits.
                        // The count in the title is this same list's size.
                        pendingApprovals.forEach {
                            // The approve and reject actions are built from viewModel and context
                            // for each card, and the card passes them only the request id.
                            ApprovalDialogCard(it, ApproveRegistrationAction(viewModel, context), RejectRegistrationAction(viewModel, context))
                        }
                    }
                },
                confirmButton = { TextButton(onClick = MarkApprovalsShownAction(viewModel)) { Text("稍后处理") } },
                containerColor = themedCardBackground()
            )
        }
    }
}

/** 登录成功：切换到已登录状态（logoutAction 的反向） */
internal fun loginCallback(viewModel: MainViewModel, isLoggedIn: MutableState<Boolean>): () -> Unit {
    // Only the local flag changes here. The true value re-keys the NavController and restarts the
    // login effect, which loads data and starts the approval check. AuthManager is not written.
    return { isLoggedIn.value = true }
}

/**
 * The tab routes. Each tab's screen joins here when it is in the build:
 * record -> RecordScreen(viewModel, onNavigateToLogin), and the chat graph (its logout returns to the login).
 */
internal fun navHostBuilder(
    navController: NavHostController,
    viewModel: MainViewModel,
    isLoggedIn: MutableState<Boolean>
): NavGraphBuilder.() -> Unit = {
    composable(Screen.Home.route) { HomeScreen(viewModel, navController) }
    composable(Screen.Settings.route) { SettingsScreen(viewModel, navController, onLogout = logoutAction(isLoggedIn)) }
    composable(Screen.Stats.route, listOf(navArgument("module") { nullable = true })) { StatsScreen(viewModel, it.arguments?.getString("module")) }
    composable(Screen.Record.route) { com.solrinex.app.ui.screens.RecordScreen(viewModel, onNavigateToLogin = logoutAction(isLoggedIn)) }
    composable(Screen.FilterPredict.route, listOf(navArgument("scrollTo") { nullable = true })) { FilterPredictScreen(viewModel, it.arguments?.getString("scrollTo")) }
    ChatNavGraph(navController, onLogout = logoutAction(isLoggedIn))
}

/** 登出操作：清除登录态 */
private fun logoutAction(isLoggedIn: MutableState<Boolean>): () -> Unit {
    // Nothing happens until the returned closure is invoked; AuthManager is cleared first.
    return {
        // 清除 AuthManager 登录信息
        AuthManager.logout()
        // 更新本地登录状态
        isLoggedIn.value = false
    }
}

// 底部导航栏顶部分隔线
private fun navIndicatorDraw(navIndicatorLine: Color): DrawScope.() -> Unit {
    // 1.5dp is converted with the draw scope's density, so it is 4.5px at density 3. size.width
    // makes the line span the whole bar.
    return {
        // Drawn centred on y=0, so half the stroke falls above the top edge; colour is half
        // transparent.
        drawLine(
            color = navIndicatorLine.copy(alpha = 0.5f),
            start = Offset(0f, 0f),
            end = Offset(size.width, 0f),
            strokeWidth = 1.5.dp.toPx()
        )
    }
}

/**
 * Shared by every tab tap. The stack is popped to the graph's start destination before navigating,
 * so tab switches do not pile up entries.
 */
private fun navigateOptions(navController: NavHostController, screen: Screen): NavOptionsBuilder.() -> Unit {
    return {
        // Popped destinations keep their state, which restoreState brings back on return; not for
        // Home, under which the pages its cards opened are saved: the Home tab shows Home itself.
        popUpTo(navController.graph.startDestinationId, popUpToSaveState)
        // Tapping the tab that is already on top reuses that entry instead of pushing a copy.
        launchSingleTop = true
        restoreState = screen != Screen.Home
    }
}

/**
 * Saves popped destinations' state so a later restoreState navigation can restore it.
 */
private val popUpToSaveState: PopUpToBuilder.() -> Unit = {
    saveState = true
}

/**
 * Nickname falls back to username only when null; an empty nickname is still shown.
 */
@Composable
private fun ApprovalDialogCard(approval: MainViewModel.PendingApproval, onApprove: (Int) -> Unit, onReject: (Int) -> Unit) {
    // One padded card per request, stacked in the dialog's scrolling column.
    Column(modifier = Modifier.padding(12.dp)) {
        Text(approval.nickname ?: approval.username, color = themedTextPrimary(), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        // The username is always shown, even when it is also the title.
        Text("用户名: ${approval.username}", color = themedTextDim(), fontSize = 12.sp)
        // The literal text "null" is treated like a missing value, so the row is hidden for it as
        // well as for null or empty.
        approval.email?.takeIf { it.isNotEmpty() && it != "null" }?.let { Text("邮箱: $it", color = themedTextDim(), fontSize = 12.sp) }
        approval.phone?.takeIf { it.isNotEmpty() && it != "null" }?.let { Text("手机: $it", color = themedTextDim(), fontSize = 12.sp) }
        // createdAt is printed exactly as received; a null value hides the row.
        approval.createdAt?.let { Text("申请时间: $it", color = themedTextDim(), fontSize = 11.sp) }
        Spacer(Modifier.height(10.dp))
        // Each button takes weight 1f, so both share the row width equally.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both callbacks receive only approval.id, so the handlers must resolve the request by
            // id.
            Button(onClick = { onApprove(approval.id) }, modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(Color(0xFF22C55E)), shape = RoundedCornerShape(6.dp)) {
                Text("批准注册", fontSize = 11.sp)
            }
            Button(onClick = { onReject(approval.id) }, modifier = Modifier.weight(1f), colors = ButtonDefaults.buttonColors(Color(0xFFEF4444)), shape = RoundedCornerShape(6.dp)) {
                Text("拒绝注册", fontSize = 11.sp)
            }
        }
    }
}
