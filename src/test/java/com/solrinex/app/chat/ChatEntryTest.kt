package com.solrinex.app.chat

import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.solrinex.app.Constants
import com.solrinex.app.MainActivity
import com.solrinex.app.NavigateToChatRoom
import com.solrinex.app.NavigateToChatScreen
import com.solrinex.app.network.WsConnectionHolder
import com.solrinex.app.ui.components.ChatBanner
import com.solrinex.app.ui.navigation.Screen
import com.solrinex.app.ui.screens.ChatEntryItem
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.viewmodel.ChatViewModel
import com.solrinex.app.viewmodel.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.fail
import stubs.ChatServer
import stubs.DrawsServer
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The way into chat (home entry -> role check -> chat login -> chat route, socket up) and live
 * messages (unread, banner, system notification), against the draws and chat stand-ins.
 * The home list and ChatNavGraph are not in the build yet: the entry sits in a NavHost whose
 * "chat" route does what ChatNavGraph's does before its screen (ChatViewModel.init()) and whose
 * room route has ChatNavGraph's arguments.
 */
@RunWith(RobolectricTestRunner::class)
class ChatEntryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var draws: DrawsServer
    private lateinit var chat: ChatServer
    private lateinit var nav: NavHostController
    private val vm get() = ChatViewModel.getInstance()
    private var controller: ActivityController<ComponentActivity>? = null

    @Before
    fun setUp() {
        // Compose's main dispatcher outlives a test, and a post of it that the looper reset dropped
        // would leave it waiting for ever: clear its "posted" flags and post again.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (f in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
            AndroidUiDispatcher::class.java.getDeclaredField(f).apply { isAccessible = true }.setBoolean(ui, false)
        ui.dispatch(EmptyCoroutineContext, Runnable {})
        draws = DrawsServer.start(0)
        chat = ChatServer.start(0, 0)
        Constants.BASE_URL = draws.baseUrl()
        Constants.CHAT_BASE_URL = chat.baseUrl()
        Constants.CHAT_WS_URL = chat.wsUrl()
        AuthManager.init(app)
        vm.setAppContext(app)
    }

    @After
    fun tearDown() {
        controller?.close()
        WsConnectionHolder.disconnectAll()
        vm.connected = false; vm.conversations = emptyList(); vm.bannerMessage = null
        chat.stop(); draws.stop()
    }

    private fun open(): ActivityController<ComponentActivity> {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller = it }
        controller.get().setContent {
            nav = rememberNavController()
            Column {
                ChatBanner(vm, false, NavigateToChatRoom(nav), NavigateToChatScreen(nav))
                NavHost(nav, "home") {
                    composable("home") { ChatEntryItem(MainViewModel(app), nav) }
                    composable(Screen.Chat.route) { LaunchedEffect(Unit) { vm.init() }; Text("chat home") }
                    composable(Screen.ChatRoom.route, listOf(navArgument("groupId") { type = NavType.IntType },
                        navArgument("private") { type = NavType.BoolType; defaultValue = false })) {
                        Text("room ${it.arguments?.getInt("groupId")} private ${it.arguments?.getBoolean("private")}")
                    }
                }
            }
        }
        idle()
        return controller
    }

    @Test
    fun vipUserTapsTheChatEntryAndLandsOnChatHomeConnected() {
        runBlocking { AuthManager.loginAuth("vip", "vip123") }
        AuthManager.savedPassword = "vip123"
        AuthManager.chatToken = null
        open()
        click("彩聊")
        waitFor("chat route") { nav.currentDestination?.route == Screen.Chat.route }
        waitFor("socket connected") { vm.connected }
        // the silent login registered "vip" on the chat server and stored its chat identity
        assertTrue(AuthManager.chatUserId > 0)
        assertEquals("vip", AuthManager.nickname)
    }

    @Test
    fun plainUserGetsThePermissionDialog() {
        runBlocking { AuthManager.loginAuth("user", "user123") }
        open()
        click("彩聊")
        waitFor("permission dialog") { texts().contains("聊天室仅对VIP会员开放") }
        assertEquals("home", nav.currentDestination?.route)
    }

    @Test
    fun aMessageFromAnotherUserArrivesLiveWithUnreadBannerAndNotification() {
        // as the app's own login leaves it: the draws token is the chat token, chat id unknown (0)
        runBlocking { AuthManager.loginAuth("vip", "vip123") }
        AuthManager.chatToken = AuthManager.token
        AuthManager.chatUserId = 0
        val me = chat.bindToken(AuthManager.token, "vip")
        val bob = chat.createUser("bob", "pw", "Bob")
        chat.makeFriends(me, bob)
        val gid = chat.privateGroup(me, bob)

        val activity = open()
        click("彩聊")
        waitFor("connected with the conversation listed") { vm.connected && vm.conversations.any { it.id == gid } }
        assertEquals(me, AuthManager.chatUserId)

        chat.postMessage(bob, gid, "text", ChatCrypto.encrypt("晚上好", gid))
        waitFor("unread count") { vm.conversations.first { it.id == gid }.unread == 1 }
        waitFor("banner") { texts().contains("晚上好") }
        click("晚上好")
        waitFor("the banner opens that room as private") { texts().contains("room $gid private true") }

        // in the background the message comes as a system notification whose tap opens that room
        activity.pause().stop()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        chat.postMessage(bob, gid, "text", ChatCrypto.encrypt("睡了吗", gid))
        waitFor("notification") { nm.allNotifications.any { it.extras.getCharSequence("android.text") == "睡了吗" } }
        val n = nm.allNotifications.last()
        assertEquals("Bob", n.extras.getCharSequence("android.title").toString())
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals(gid, tap.getIntExtra("chat_group_id", -1))
        assertTrue(tap.getBooleanExtra("chat_is_private", false))
    }

    // ── screen text ──
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun all(): List<SemanticsNode> {
        val views = Class.forName("android.view.WindowManagerGlobal").let { c ->
            val g = c.getMethod("getInstance").invoke(null)
            c.getDeclaredField("mViews").apply { isAccessible = true }.get(g) as List<*>
        }
        fun find(v: View): RootForTest? = v as? RootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        views.mapNotNull { find(it as View)?.semanticsOwner?.unmergedRootSemanticsNode }.forEach(::walk)
        return out
    }

    private fun text(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: ""

    private fun texts() = all().map(::text).filter { it.isNotEmpty() }

    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(300) { idle(); if (cond()) return; Thread.sleep(20) }
        fail("$what; screen: ${texts()}")
    }

    private fun click(label: String) {
        var n: SemanticsNode? = all().firstOrNull { text(it) == label } ?: error("no \"$label\" in ${texts()}")
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke(); idle()
    }
}
