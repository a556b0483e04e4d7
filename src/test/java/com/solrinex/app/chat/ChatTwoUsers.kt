/*
 * Shared setup for the chat tests. startChatStandIn points the app's chat URLs at a fresh
 * ChatServer and prepares AuthManager and the ChatViewModel singleton. ChatTwoUsers adds two users
 * who are already friends, plus helpers to log the app in, to host Compose content and to
 * long-click or tap nodes found by their text. The view model, the local database and the socket
 * holder are process-wide, so startChat clears what an earlier test left and stopChat resets the
 * view-model fields. Tests call loginAs before host, so each screen composes with its data already
 * loaded.
 */
package com.solrinex.app.chat

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.solrinex.app.Constants
import com.solrinex.app.data.ChatLocalDb
import com.solrinex.app.host.ComposeScreen
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.network.WsConnectionHolder
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.ChatServer

/** Starts the chat stand-in on free ports and points the app's chat at it: how each chat test begins. */
fun startChatStandIn(app: Application): ChatServer {
    ComposeScreen.unfreeze()
    // Two zero ports mean free ones are picked; the addresses are known only from baseUrl() and
    // wsUrl().
    val chat = ChatServer.start(0, 0)
    Constants.CHAT_BASE_URL = chat.baseUrl()
    Constants.CHAT_WS_URL = chat.wsUrl()
    // Runs after the URLs are set, so that later chat calls use the new server.
    AuthManager.init(app)
    ChatViewModel.getInstance().setAppContext(app)
    return chat
}

/** Alice (the app) and Bob against the chat stand-in; chat screens hosted in a plain ComponentActivity. */
abstract class ChatTwoUsers {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected lateinit var chat: ChatServer
    protected val vm get() = ChatViewModel.getInstance()
    protected var alice = 0
    protected var bob = 0
    protected lateinit var aliceToken: String
    protected lateinit var bobToken: String
    private var controller: ActivityController<ComponentActivity>? = null

    @Before
    fun startChat() {
        chat = startChatStandIn(app)
        // the local message cache is a process singleton: drop what an earlier test's server ids left
        ChatLocalDb.getInstance(app).clearAll()
        vm.systemNotices = emptyList()
        // The tokens come straight from the server, without any login flow; the ids stay 0 until
        // this line runs.
        alice = chat.createUser("alice", "pw", "Alice"); aliceToken = chat.issueToken(alice)
        bob = chat.createUser("bob", "pw", "Bob"); bobToken = chat.issueToken(bob)
        // Every test starts with the two users already friends.
        chat.makeFriends(alice, bob)
    }

    @After
    fun stopChat() {
        controller?.close()
        // Drains the main-thread work left by the closed activity before the sockets are dropped.
        shadowOf(Looper.getMainLooper()).idle()
        WsConnectionHolder.disconnectAll()
        vm.connected = false; vm.conversations = emptyList(); vm.messages = emptyList(); vm.currentGroup = null
        vm.systemNotices = emptyList(); vm.currentBgColor = null; vm.currentGroupPrivateMode = false
        chat.stop()
    }

    /** Logs the app in as the user and waits for the socket and the conversation list. */
    protected fun loginAs(id: Int, token: String) {
        // Dropping the old socket makes init() connect again as the new user. The reset means
        // waitFor passes only on this user's data.
        WsConnectionHolder.disconnectAll()
        vm.connected = false; vm.conversations = emptyList(); vm.currentGroup = null; vm.messages = emptyList()
        AuthManager.chatToken = token; AuthManager.chatUserId = id
        vm.init()
        // The user must already have a conversation on the server, or this wait times out.
        waitFor("connected") { vm.connected && vm.conversations.isNotEmpty() }
    }

    protected fun closeHost() {
        // Cleared to null, so that a later host() or stopChat does not close the same activity
        // twice.
        controller?.close(); controller = null
        ComposeScreen.idle()
    }

    protected fun host(content: @Composable () -> Unit) {
        // Only one activity is hosted at a time; the previous one is closed first.
        controller?.close()
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        controller!!.get().setContent { content() }
        ComposeScreen.idle()
    }

    protected fun waitFor(what: String, cond: () -> Boolean) {
        // Polls for up to 8 s; on failure it reports the texts visible at that moment.
        if (!ComposeScreen.waitFor(8_000, cond)) fail("$what; screen: ${texts()}")
    }

    /**
     * Compares each Text entry of this node exactly; a substring does not match.
     */
    private fun SemanticsNode.has(text: String) =
        (config.getOrNull(SemanticsProperties.Text) ?: emptyList()).any { it.text == text }

    /** Long-clicks the long-clickable node showing [text] (bubbles). */
    protected fun longClick(text: String) {
        val node = ComposeScreen.nodes().firstOrNull { it.config.contains(SemanticsActions.OnLongClick) && it.has(text) }
            ?: throw AssertionError("no long-clickable \"$text\" in ${texts()}")
        // Invokes the semantics action directly instead of simulating a press gesture.
        node.config[SemanticsActions.OnLongClick].action!!.invoke()
        ComposeScreen.idle()
    }

    /** Taps the middle of the node showing [text] (rows that take raw pointer input). */
    protected fun touch(text: String) {
        // Searches every root in turn, and stops at the first one that has the text.
        for (root in ComposeScreen.roots()) {
            val all = mutableListOf<SemanticsNode>()
            fun walk(n: SemanticsNode) { all.add(n); n.children.forEach { walk(it) } }
            // Walks the unmerged tree, so a Text inside a clickable row is found as its own node.
            walk(root.semanticsOwner.unmergedRootSemanticsNode)
            val node = all.firstOrNull { it.has(text) } ?: continue
            // boundsInRoot is in the root's coordinates, the same ones the root view takes its
            // touch events in.
            val c = node.boundsInRoot.center
            val view: View = (root as ViewRootForTest).view
            val t = SystemClock.uptimeMillis()
            // DOWN and UP share one downTime and one point, which makes a tap. Idling in between
            // lets the pointer input see the DOWN before the UP arrives.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.x, c.y, 0))
            ComposeScreen.idle()
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, c.x, c.y, 0))
            ComposeScreen.idle()
            return
        }
        // Reached only when no root has a node with the text.
        throw AssertionError("no \"$text\" in ${texts()}")
    }
}
