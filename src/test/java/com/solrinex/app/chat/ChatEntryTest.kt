/*
 * Drives the way into chat and live message delivery under Robolectric, against a DrawsServer and
 * a ChatServer started fresh for every test. setUp must run before open(): it points the Constants
 * URLs at the new servers' ports and gives the shared ChatViewModel singleton the application.
 * Each test logs in through AuthManager, calls open() to host ChatBanner above a three-route
 * NavHost, taps the 彩聊 entry and then polls with waitFor until the route, the socket or the screen
 * texts reach the expected state. tearDown closes the activity, drains the main looper, drops
 * every socket and resets the singleton's fields, so nothing carries into the next test.
 */
package com.solrinex.app.chat

import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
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
import com.solrinex.app.host.ComposeScreen
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.idle
import com.solrinex.app.host.ComposeScreen.texts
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

/**
 * The way into chat (home entry -> role check -> chat login -> chat route, socket up) and live
 * messages (unread, banner, system notification), against the draws and chat stand-ins.
 * The entry sits in a small NavHost whose "chat" route does what ChatNavGraph's does before its
 * screen (ChatViewModel.init()) and whose room route has ChatNavGraph's arguments; ChatAppTest
 * goes through the real app.
 */
@RunWith(RobolectricTestRunner::class)
class ChatEntryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var draws: DrawsServer
    private lateinit var chat: ChatServer
    private lateinit var nav: NavHostController
    /**
     * A getter, so every use reads ChatViewModel.getInstance() at that moment instead of holding
     * one instance.
     */
    private val vm get() = ChatViewModel.getInstance()
    /**
     * Set by open() so that tearDown can close the activity even when a test fails partway.
     */
    private var controller: ActivityController<ComponentActivity>? = null

    @Before
    fun setUp() {
        ComposeScreen.unfreeze()
        // Port 0 asks for any free port, so the real addresses are known only from baseUrl() and
        // wsUrl() below.
        draws = DrawsServer.start(0)
        chat = ChatServer.start(0, 0)
        // Reassigned in every test because each server gets new ports; this has to happen before
        // any login reads these URLs.
        Constants.BASE_URL = draws.baseUrl()
        Constants.CHAT_BASE_URL = chat.baseUrl()
        Constants.CHAT_WS_URL = chat.wsUrl()
        AuthManager.init(app)
        // The view model is a process singleton; it is given the application context here, before
        // the chat route calls init().
        vm.setAppContext(app)
    }

    @After
    fun tearDown() {
        controller?.close()
        // Idling after close lets main-thread work left by the closed activity run before the
        // sockets are dropped.
        shadowOf(Looper.getMainLooper()).idle()
        WsConnectionHolder.disconnectAll()
        // The singleton keeps these values between tests; resetting them stops a later waitFor
        // from passing on a previous test's state.
        vm.connected = false; vm.conversations = emptyList(); vm.bannerMessage = null
        chat.stop(); draws.stop()
    }

    private fun open(): ActivityController<ComponentActivity> {
        // setup() takes the activity to resumed. It is stored in the field before content is set,
        // so tearDown still closes it if composing throws.
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller = it }
        controller.get().setContent {
            // nav is assigned during composition, so it can only be read after the idle() at the
            // end of open().
            nav = rememberNavController()
            Column {
                // The banner sits outside the NavHost, so it shows on every route, and both of its
                // callbacks act on the same controller that the entry uses.
                ChatBanner(vm, false, NavigateToChatRoom(nav), NavigateToChatScreen(nav))
                NavHost(nav, "home") {
                    composable("home") { ChatEntryItem(MainViewModel(app), nav) }
                    // LaunchedEffect(Unit) runs vm.init() once, when the chat route first
                    // composes; that call is what opens the socket the tests wait for.
                    composable(Screen.Chat.route) { LaunchedEffect(Unit) { vm.init() }; Text("chat home") }
                    // private defaults to false, so a route that omits it still resolves.
                    composable(Screen.ChatRoom.route, listOf(navArgument("groupId") { type = NavType.IntType },
                        navArgument("private") { type = NavType.BoolType; defaultValue = false })) {
                        // Puts both arguments on screen, e.g. "room 7 private true", so a test can
                        // check them through texts().
                        Text("room ${it.arguments?.getInt("groupId")} private ${it.arguments?.getBoolean("private")}")
                    }
                }
            }
        }
        // Lets the first composition and the NavHost settle on "home" before a test clicks.
        idle()
        return controller
    }

    @Test
    fun vipUserTapsTheChatEntryAndLandsOnChatHomeConnected() {
        runBlocking { AuthManager.loginAuth("vip", "vip123") }
        AuthManager.savedPassword = "vip123"
        // With chatToken cleared and savedPassword set, the entry has to carry out the silent chat
        // login that the assertions below check.
        AuthManager.chatToken = null
        open()
        click("彩聊")
        waitFor("chat route") { nav.currentDestination?.route == Screen.Chat.route }
        // The route change and the socket connection are separate steps, so each one is polled on
        // its own.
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
        // "user" lacks the VIP role, so the entry shows the dialog instead of navigating.
        waitFor("permission dialog") { texts().contains("聊天室仅对VIP会员开放") }
        // The route is still "home", which proves no navigation happened.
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
        // Waiting for gid in the list, and not only for the socket, means the conversation is
        // present before its unread count is read.
        waitFor("connected with the conversation listed") { vm.connected && vm.conversations.any { it.id == gid } }
        assertEquals(me, AuthManager.chatUserId)

        // The content is encrypted with gid as the ChatCrypto key, the same way the app decrypts
        // it.
        chat.postMessage(bob, gid, "text", ChatCrypto.encrypt("晚上好", gid))
        // Exactly one unread, because this is the only message Bob has posted.
        waitFor("unread count") { vm.conversations.first { it.id == gid }.unread == 1 }
        waitFor("banner") { texts().contains("晚上好") }
        click("晚上好")
        // The banner's tap goes through NavigateToChatRoom and reaches the room route with
        // private=true.
        waitFor("the banner opens that room as private") { texts().contains("room $gid private true") }

        // in the background the message comes as a system notification whose tap opens that room
        activity.pause().stop()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        chat.postMessage(bob, gid, "text", ChatCrypto.encrypt("睡了吗", gid))
        // "android.text" and "android.title" are the Notification.EXTRA_TEXT and EXTRA_TITLE keys.
        waitFor("notification") { nm.allNotifications.any { it.extras.getCharSequence("android.text") == "睡了吗" } }
        val n = nm.allNotifications.last()
        assertEquals("Bob", n.extras.getCharSequence("android.title").toString())
        // savedIntent is the Intent wrapped by the PendingIntent, so its target and extras can be
        // read without firing it.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals(gid, tap.getIntExtra("chat_group_id", -1))
        assertTrue(tap.getBooleanExtra("chat_is_private", false))
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Polls for up to 6 s; on a timeout the failure message lists the texts visible at that
        // moment.
        if (!ComposeScreen.waitFor(6_000, cond)) fail("$what; screen: ${texts()}")
    }
}
