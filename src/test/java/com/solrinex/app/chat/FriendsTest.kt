/*
 * Tests contacts and friends with two ChatServer users, alice and bob, who start out as strangers;
 * tests call makeFriends when they need a friendship. show() logs the app in as one user, starts
 * the socket and hosts the given content in a new activity. The other user acts through
 * ChatApiClient with their own token. Outcomes are checked on screen, in the shared view model and
 * on the server. The friend-detail menu's confirm actions are called directly on the states held
 * in fields here, and waitFor lays out every root before each check.
 */
package com.solrinex.app.chat

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.solrinex.app.host.ComposeScreen
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.idle
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.type
import com.solrinex.app.model.Friend
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.network.WsConnectionHolder
import com.solrinex.app.ui.navigation.ChatNavGraph
import com.solrinex.app.ui.navigation.Screen
import com.solrinex.app.ui.screens.AddFriendScreen
import com.solrinex.app.ui.screens.ContactsScreen
import com.solrinex.app.ui.screens.FriendDetailBlockClick
import com.solrinex.app.ui.screens.FriendDetailDeleteClick
import com.solrinex.app.ui.screens.FriendDetailSaveClick
import com.solrinex.app.ui.screens.FriendDetailScreen
import com.solrinex.app.ui.screens.FriendRequestScreen
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.ChatServer

/**
 * Contacts and friends with two users of the chat stand-in, alice and bob: the app runs as one of them,
 * the other acts through ChatApiClient with its own token. The screens are hosted directly.
 */
@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var chat: ChatServer
    private val vm get() = ChatViewModel.getInstance()
    private var controller: ActivityController<ComponentActivity>? = null
    private var alice = 0
    private var bob = 0
    private lateinit var aliceTok: String
    private lateinit var bobTok: String

    @Before
    fun setUp() {
        // Same shared start as the other chat tests, but no friendship is made here.
        chat = startChatStandIn(app)
        alice = chat.createUser("alice", "pw", "Alice")
        bob = chat.createUser("bob", "pw", "Bob")
        aliceTok = chat.issueToken(alice)
        bobTok = chat.issueToken(bob)
    }

    @After
    fun tearDown() {
        // Finishes the activity through ComposeScreen, then drops the sockets.
        controller?.let { ComposeScreen.finish(it) }
        WsConnectionHolder.disconnectAll()
        // Resets the friend data the singleton keeps, so a badge or friend from this test cannot
        // satisfy a later wait.
        vm.connected = false; vm.friends = emptyList(); vm.pendingRequestCount = 0; vm.conversations = emptyList()
        chat.stop()
    }

    /** The app logged in to chat as [uid], its socket opening, showing [content]. */
    private fun show(uid: Int, token: String, content: @Composable () -> Unit) {
        // The token and id are set before init(), so the app connects as that user.
        AuthManager.chatToken = token
        AuthManager.chatUserId = uid
        // init() is not awaited; tests that need the socket wait for it themselves.
        vm.init()
        // The activity is stored so tearDown can finish it.
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { it.get().setContent { content() } }
        idle()
    }

    private fun detailOfBob(onBack: () -> Unit = {}) = show(alice, aliceTok) {
        // Only the id is filled in; the username and nickname are empty.
        FriendDetailScreen(vm, Friend(id = bob, username = "", nickname = ""), onBack = onBack, onOpenPrivate = {})
    }

    /**
     * The detail's ⋮ menu (a popup) never shows under Robolectric here: its frames spin without the clock moving.
     * So the menu's three jobs run their confirm actions (the screen's own pieces) on the states the menu would set.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * The detail the actions read and update; friendDetailSavesARemarkAndPhone checks that it
     * receives the trimmed remark.
     */
    private val detail = mutableStateOf(Friend(id = 0, username = "", nickname = ""))
    private val busy = mutableStateOf(false)
    /**
     * Starts true, so the save test can see the action turn it false.
     */
    private val dialog = mutableStateOf(true)

    @Test
    fun aliceFindsBobByNameAndSendsARequest() {
        show(alice, aliceTok) { AddFriendScreen(vm, onBack = {}) }
        // The partial name "bo" is enough to find bob.
        type("搜索用户", "bo")
        click("搜索")
        waitFor("bob found") { "Bob" in texts() }
        click("添加")
        waitFor("request sent") { "申请已发送" in texts() && "已申请" in texts() }
        val requests = runBlocking { ChatApiClient.fetchFriendRequests(bobTok) }
        // Bob's incoming list holds exactly one request, from alice, still pending.
        assertEquals(listOf("alice" to "pending"), requests.map { it.username to it.status })
    }

    @Test
    fun aSearchThatFindsNobodySaysSo() {
        show(alice, aliceTok) { AddFriendScreen(vm, onBack = {}) }
        type("搜索用户", "nobody")
        click("搜索")
        waitFor("empty result") { "未找到用户" in texts() }
    }

    @Test
    fun bobSeesTheBadgeAcceptsAndBothSeeEachOtherInContacts() {
        // A local state swaps the two screens inside one host, in place of navigation.
        var screen by mutableStateOf("contacts")
        show(bob, bobTok) {
            if (screen == "contacts") ContactsScreen(vm, onOpenFriendRequests = { screen = "requests" }, onOpenFriendDetail = {})
            else FriendRequestScreen(vm, onBackClick = { screen = "contacts" }, onAddFriendClick = {})
        }
        // Waiting for the connection first means the request below arrives while Bob is online.
        waitFor("connected") { vm.connected }
        // Alice acts only through the API, with her own token.
        runBlocking { ChatApiClient.sendFriendRequest(aliceTok, "bob", "我是Alice") }
        // The badge must show both in the view model and as the text "1".
        waitFor("badge on 新的朋友") { vm.pendingRequestCount == 1 && "1" in texts() }
        click("新的朋友")
        waitFor("the request listed") { "我是Alice" in texts() }
        click("同意")
        waitFor("accepted") { "暂无好友申请" in texts() && vm.friends.any { it.id == alice } }
        // "←" switches the host back to the contacts screen.
        click("←")
        // The header count "好友 (1)" shows that the contacts list has reloaded.
        waitFor("alice in bob's contacts") { "Alice" in texts() && "好友 (1)" in texts() }
        // The friendship is checked from Alice's side too: her list on the server holds Bob.
        assertEquals(listOf("Bob"), runBlocking { ChatApiClient.fetchFriends(aliceTok) }.map { it.displayName })
    }

    @Test
    fun rejectingRemovesTheRequest() {
        // Sent before Bob's screen is shown, so it appears on the first load.
        runBlocking { ChatApiClient.sendFriendRequest(aliceTok, "bob", "") }
        show(bob, bobTok) { FriendRequestScreen(vm, onBackClick = {}, onAddFriendClick = {}) }
        waitFor("the request listed") { "Alice" in texts() }
        click("拒绝")
        waitFor("list empty") { "暂无好友申请" in texts() }
        // Alice's outgoing request now has the status "rejected", and neither side gained a
        // friend.
        assertEquals("rejected", runBlocking { ChatApiClient.fetchFriendRequests(aliceTok, "outgoing") }.single().status)
        assertTrue(runBlocking { ChatApiClient.fetchFriends(bobTok) }.isEmpty())
    }

    @Test
    fun sendMessageOnTheDetailOpensTheirPrivateRoom() {
        chat.makeFriends(alice, bob)
        lateinit var nav: NavHostController
        show(alice, aliceTok) {
            nav = rememberNavController()
            // The real ChatNavGraph, starting on the contacts route.
            NavHost(nav, Screen.Contacts.route) { ChatNavGraph(nav) }
        }
        waitFor("bob in contacts") { "Bob" in texts() }
        click("Bob")
        // The lowercase username appears only after the detail has loaded from the server.
        waitFor("detail loaded") { "bob" in texts() && "发消息" in texts() }
        click("发消息")
        // a new private chat: the room is titled with the friend's name
        waitFor("private room") { nav.currentBackStackEntry?.destination?.route == Screen.ChatRoom.route && "发消息" !in texts() && "Bob" in texts() }
        val args = nav.currentBackStackEntry!!.arguments!!
        // privateGroup gives back the pair's group, which must match the route's groupId, with
        // private set to true.
        assertEquals(chat.privateGroup(alice, bob) to true, args.getInt("groupId") to args.getBoolean("private"))
    }

    @Test
    fun theCallEntriesSayCallsAreInDevelopment() {
        chat.makeFriends(alice, bob)
        detailOfBob()
        click("视频通话")
        assertEquals("视频通话功能开发中", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun friendDetailSavesARemarkAndPhone() {
        chat.makeFriends(alice, bob)
        // Empty content: this only logs the app in, so that the actions have a live session.
        show(alice, aliceTok) {}
        // The callback fills detail; a null result fails the test at the `!!`.
        vm.loadFriendDetail(bob) { detail.value = it!! }
        waitFor("detail loaded") { detail.value.username == "bob" }
        // The trailing () runs the action that FriendDetailSaveClick returns. The remark's spaces
        // are trimmed, as the next check shows.
        FriendDetailSaveClick(scope, busy, vm, detail, mutableStateOf(" 老同学 "), mutableStateOf("13800000000"), app, dialog)()
        // A successful save closes the dialog and writes the trimmed remark back into detail.
        waitFor("saved") { ShadowToast.getTextOfLatestToast() == "已保存" && !dialog.value && detail.value.remark == "老同学" }
        val f = runBlocking { ChatApiClient.fetchFriends(aliceTok) }.single()
        assertEquals("老同学" to "13800000000", f.remark to f.phone)
    }

    @Test
    fun blockingRemovesTheFriend() {
        chat.makeFriends(alice, bob)
        var left = false
        show(alice, aliceTok) {}
        detail.value = Friend(id = bob, username = "bob", nickname = "Bob")
        FriendDetailBlockClick(scope, busy, vm, detail, app, { left = true }, dialog)()
        waitFor("blocked and left") { left && ShadowToast.getTextOfLatestToast() == "已拉黑" }
        assertTrue(runBlocking { ChatApiClient.fetchFriends(aliceTok) }.isEmpty())
        // The server's detail still lists Bob, now flagged as blocked, even though he is no longer
        // a friend.
        assertTrue(runBlocking { ChatApiClient.getFriendDetail(aliceTok, bob) }.getJSONObject("data").getBoolean("blocked"))
    }

    @Test
    fun deletingFromTheDetailRemovesTheFriend() {
        chat.makeFriends(alice, bob)
        var left = false
        show(alice, aliceTok) {}
        detail.value = Friend(id = bob, username = "bob", nickname = "Bob")
        FriendDetailDeleteClick(scope, busy, vm, detail, app, { left = true }, dialog)()
        waitFor("deleted and left") { left && ShadowToast.getTextOfLatestToast() == "已删除" }
        // Bob's list is checked, so the friendship is gone from his side as well.
        assertTrue(runBlocking { ChatApiClient.fetchFriends(bobTok) }.isEmpty())
    }

    @Test
    fun aLongPressInContactsDeletesTheFriend() {
        chat.makeFriends(alice, bob)
        show(alice, aliceTok) { ContactsScreen(vm, onOpenFriendRequests = {}, onOpenFriendDetail = {}) }
        waitFor("bob listed") { "Bob" in texts() }
        // Matches on the string form of the config, so any property that mentions Bob counts.
        ComposeScreen.nodes().first { it.config.contains(SemanticsActions.OnLongClick) && "Bob" in it.config.toString() }
            .config[SemanticsActions.OnLongClick].action!!.invoke()
        idle()
        // 删除 confirms the deletion that the long press offered.
        click("删除")
        waitFor("bob gone") { "Bob" !in texts() && vm.friends.isEmpty() }
        assertTrue(runBlocking { ChatApiClient.fetchFriends(aliceTok) }.isEmpty())
    }

    /** Lays out before each look: Robolectric skips the draws that would place a lazy list's new items. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        // Every root is measured and laid out before each look, so newly added lazy items are
        // present when cond runs.
        if (!ComposeScreen.waitFor(6_000) { ComposeScreen.roots().forEach { it.measureAndLayoutForTest() }; cond() })
            fail("$what; screen: ${texts()}")
    }
}
