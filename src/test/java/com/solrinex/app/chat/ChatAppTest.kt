/*
 * Starts the real app with a DrawsServer and a ChatServer, logs in through AuthManager, opens chat
 * from the home list, and checks chat navigation, notifications and logout. setUp points the three
 * URLs at the servers before the activity is built and clears chat state. tearDown finishes the
 * activity, drops the sockets and resets the shared ChatViewModel. The private waitFor lays out
 * the Compose roots on every poll and fails with the screen's texts.
 */
package com.solrinex.app.chat

import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.semantics.SemanticsActions
import com.solrinex.app.Constants
import com.solrinex.app.MainActivity
import com.solrinex.app.data.ChatLocalDb
import com.solrinex.app.host.ComposeScreen
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.nodes
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.network.WsConnectionHolder
import com.solrinex.app.ui.navigation.Screen
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.ChatServer
import stubs.DrawsServer

/** The real app (MainActivity, GoldenDrawApp) into chat through ChatNavGraph, and out of it through chat settings' logout. */
@RunWith(RobolectricTestRunner::class)
class ChatAppTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var draws: DrawsServer
    private lateinit var chat: ChatServer
    private lateinit var activity: ActivityController<MainActivity>
    /**
     * Read again on each use from ChatViewModel.getInstance, the same instance that tearDown
     * resets.
     */
    private val vm get() = ChatViewModel.getInstance()

    @Before
    fun setUp() {
        ComposeScreen.unfreeze()
        draws = DrawsServer.start(0)
        chat = ChatServer.start(0, 0)
        // All three URLs are set before the activity is built.
        Constants.BASE_URL = draws.baseUrl()
        Constants.CHAT_BASE_URL = chat.baseUrl()
        Constants.CHAT_WS_URL = chat.wsUrl()
        AuthManager.init(app)
        // Logs in directly through AuthManager, so the activity opens on home rather than the
        // login screen.
        runBlocking { AuthManager.loginAuth("vip", "vip123") }
        AuthManager.savedPassword = "vip123"
        // chatToken starts null and the local chat database starts empty, so each test begins chat
        // without the state of the one before.
        AuthManager.chatToken = null
        ChatLocalDb.getInstance(app).clearAll()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("home") { "首页" in texts() }
        // the chat entry is on the home list, further down
        waitFor("chat entry") { "彩聊" in texts() || scrollDown() }
        click("彩聊")
        waitFor("chat home") { MainActivity.navControllerRef?.currentDestination?.route == Screen.Chat.route && "通讯录" in texts() }
    }

    @After
    fun tearDown() {
        ComposeScreen.finish(activity)
        WsConnectionHolder.disconnectAll()
        // Resets the fields that later waits read.
        vm.connected = false; vm.conversations = emptyList()
        chat.stop(); draws.stop()
    }

    private fun scrollDown(): Boolean {
        // Scrolls the first scrollable node 300 px down.
        nodes().first { it.config.contains(SemanticsActions.ScrollBy) }.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 300f)
        return false
    }

    @Test
    fun theHomeChatEntryOpensTheChatHomeOfTheChatGraphConnected() {
        waitFor("socket connected") { vm.connected }
        assertTrue(texts().containsAll(listOf("聊天", "通讯录", "发现", "我的")))
    }

    @Test
    fun logoutFromChatSettingsReturnsToTheAppLogin() {
        click("我的")
        click("⚙️ 聊天设置")
        waitFor("chat settings") { "⚙️ 设置" in texts() }
        click("退出登录")
        waitFor("the app's login") { "登录" in texts() && "首页" !in texts() }
        assertFalse(AuthManager.isLoggedIn)
        assertEquals(null, AuthManager.chatToken)
    }

    @Test
    fun aNotificationTapOpensThatRoomInTheRunningApp() {
        // chatUserId must be set before the server can link users to it.
        waitFor("socket connected") { vm.connected && AuthManager.chatUserId > 0 }
        val bob = chat.createUser("bob", "pw", "Bob")
        chat.makeFriends(AuthManager.chatUserId, bob)
        val gid = chat.privateGroup(AuthManager.chatUserId, bob)
        // asked again while a refresh started before the group existed may still land
        waitFor("the conversation listed") { vm.conversations.any { it.id == gid }.also { if (!it) vm.refreshConversations() } }
        // Stopped, so the message arrives while the app is in the background and is posted as a
        // notification.
        activity.pause().stop()
        // The message text is encrypted with ChatCrypto, keyed by the group id.
        chat.postMessage(bob, gid, "text", ChatCrypto.encrypt("在吗", gid))
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification must carry the plain text, so the app decrypted it.
        waitFor("notification") { nm.allNotifications.any { it.extras.getCharSequence("android.text") == "在吗" } }
        // Brings the app back and delivers the newest notification's content intent as a new
        // intent.
        activity.restart().resume().newIntent(shadowOf(nm.allNotifications.last().contentIntent).savedIntent)
        waitFor("the room") { MainActivity.navControllerRef?.currentDestination?.route == Screen.ChatRoom.route }
        val args = MainActivity.navControllerRef!!.currentBackStackEntry!!.arguments!!
        assertEquals(gid, args.getInt("groupId"))
        assertTrue(args.getBoolean("private"))

        // the banner of another conversation's message, tapped in this room, opens that room with the message
        val cat = chat.createUser("cat", "pw", "Cat")
        val cg = chat.privateGroup(AuthManager.chatUserId, cat)
        waitFor("cat's conversation listed") { vm.conversations.any { it.id == cg }.also { if (!it) vm.refreshConversations() } }
        chat.postMessage(cat, cg, "text", ChatCrypto.encrypt("开会", cg))
        waitFor("banner") { "开会" in texts() }
        click("开会")
        // Bob's text gone and cat's text shown means the room was switched, not stacked over.
        waitFor("cat's room with its message, bob's room left") { "在吗" !in texts() && "开会" in texts() }

        // Back leaves the app (its activity destroyed, the process alive); a notification tap starts it again
        ComposeScreen.finish(activity)
        // Builds a new activity from the same notification intent, as a tap does once the activity
        // is gone.
        activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(nm.allNotifications.last().contentIntent).savedIntent).setup()
        waitFor("the app again") { "首页" in texts() }
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        // a new destination may wait for a layout pass that Robolectric does not run by itself
        if (!ComposeScreen.waitFor(10_000) { ComposeScreen.roots().forEach { it.measureAndLayoutForTest() }; cond() }) fail("$what; screen: ${texts()}")
    }
}
