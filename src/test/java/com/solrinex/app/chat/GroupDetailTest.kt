/*
 * Drives the group detail and private chat info pages through the real navigation graph in a
 * Robolectric activity. Each change is then checked with ChatApiClient calls made under another
 * user's token, so a pass means the server stored it and not only that the screen shows it. setUp
 * builds three users and one group on a new ChatServer. open logs one of them in, hosts the graph
 * and walks from the room through ⋮ to the page. switch, isOn and toggle find and flip Compose
 * switches by their semantics, and tearDown clears the shared ChatViewModel fields. Every check
 * polls through waitFor because screens and server answer asynchronously.
 */
package com.solrinex.app.chat

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.solrinex.app.host.ComposeScreen
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.type
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.network.WsConnectionHolder
import com.solrinex.app.ui.navigation.ChatNavGraph
import com.solrinex.app.ui.navigation.Screen
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.ChatServer

/**
 * The group's info page (GroupDetailScreen) and a private chat's (PrivateChatInfoScreen), opened
 * by the room's ⋮ through ChatNavGraph, with three users on the chat stand-in: Ann owns "家庭群"
 * with Bob; Cat is a friend of Ann's outside the group. What one user does is checked from another
 * user's side of the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class GroupDetailTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var chat: ChatServer
    /**
     * A getter, not a stored value: ChatViewModel is a process-wide singleton whose fields outlive
     * a test, which is why tearDown resets them.
     */
    private val vm get() = ChatViewModel.getInstance()
    /**
     * Null until open runs, so tearDown only finishes an activity when one was built.
     */
    private var controller: ActivityController<ComponentActivity>? = null
    /**
     * Ids the server hands out in setUp; they stay 0 only before setUp.
     */
    private var ann = 0; private var bob = 0; private var cat = 0; private var gid = 0
    /**
     * Assigned inside setContent on the first composition, so it can only be used after open has
     * set the content.
     */
    private lateinit var nav: NavHostController

    @Before
    fun setUp() {
        // Started per test and stopped again in tearDown.
        chat = startChatStandIn(app)
        ann = chat.createUser("ann", "pw", "Ann")
        bob = chat.createUser("bob", "pw", "Bob")
        cat = chat.createUser("cat", "pw", "Cat")
        // Cat is Ann's friend but not Bob's; being Ann's friend outside the group is what lets the
        // invite picker offer her.
        chat.makeFriends(ann, bob); chat.makeFriends(ann, cat)
        // Ann owns the group and Bob is its only other member, two people in all.
        gid = chat.createGroup(ann, "家庭群", bob)
    }

    @After
    fun tearDown() {
        controller?.let { ComposeScreen.finish(it) }
        WsConnectionHolder.disconnectAll()
        // Without clearing these singleton lists, a later test's waitFor could pass on members,
        // friends or conversations left from this one.
        vm.members = emptyList(); vm.groupOwnerId = 0; vm.friends = emptyList(); vm.conversations = emptyList()
        chat.stop()
    }

    /**
     * Asks the server for a token for uid on every call; the helpers below use it to act or look
     * as that user.
     */
    private fun token(uid: Int) = chat.issueToken(uid)

    /** Logs [uid] in to chat, opens the room and from its ⋮ the group detail page (or the private chat info page). */
    private fun open(uid: Int, group: Int = gid, private: Boolean = false) {
        // The logged-in user is set before the activity is built, since it is not passed to the
        // screens.
        AuthManager.chatToken = token(uid); AuthManager.chatUserId = uid
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        controller!!.get().setContent {
            nav = rememberNavController()
            // An empty start destination is added so that ChatNavGraph's routes exist while
            // nothing is shown until navigate below.
            NavHost(nav, "start") { composable("start") {}; ChatNavGraph(nav) }
        }
        // Goes straight to the room; the info page is reached only through the room's ⋮, as a user
        // would reach it.
        nav.navigate(Screen.ChatRoom.createRoute(group, private))
        waitFor("the room") { "⋮" in texts() }
        click("⋮")
        // The page counts as open once ⋮ is gone, a title starting with 聊天信息 shows and, for a
        // group, its name is on screen; private pages skip the name check.
        waitFor("page loaded") { "⋮" !in texts() && texts().any { it.startsWith("聊天信息") } && (private || "家庭群" in texts()) }
    }

    /** The switch that follows the text [label] on the screen. */
    private fun switch(label: String): SemanticsNode {
        val nodes = ComposeScreen.nodes()
        // Semantics nodes come in screen order, so the first toggleable node at or after the label
        // is taken as its switch; this holds only while each switch follows its own label.
        val at = nodes.indexOfFirst { label in (it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } ?: emptyList()) }
        return nodes.drop(at).first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
    }

    /**
     * Only On counts as on; Off and Indeterminate both read as off.
     */
    private fun isOn(label: String) = switch(label).config[SemanticsProperties.ToggleableState] == ToggleableState.On

    /** Taps the switch of [label] and checks that it moved. */
    private fun toggle(label: String) {
        val was = isOn(label)
        // Calls the node's click action directly; idle lets recomposition settle before the state
        // is read again.
        switch(label).config[SemanticsActions.OnClick].action!!.invoke()
        ComposeScreen.idle()
        // Only proves the screen flipped; callers then wait for the server to agree.
        assertEquals(!was, isOn(label))
    }

    /**
     * The data.me object of the settings reply, holding the calling user's own settings for the
     * group, such as muted.
     */
    private fun me(uid: Int, group: Int = gid): JSONObject =
        runBlocking { ChatApiClient.getGroupSettings(token(uid), group) }.getJSONObject("data").getJSONObject("me")

    /**
     * The first of fetchGroupDetail's pair is the member list, as the server reports it to seenBy.
     */
    private fun memberIds(seenBy: Int) = runBlocking { ChatApiClient.fetchGroupDetail(token(seenBy), gid) }.first.map { it.id }

    @Test
    fun ownerRenamesTheGroup() {
        open(ann)
        click("群聊名称")
        type("群聊名称", "周末群")
        click("确定")
        // Read with Bob's token so the rename must be on the server; fetchGroups is retried until
        // the name matches.
        waitFor("Bob sees the new name") { runBlocking { ChatApiClient.fetchGroups(token(bob)) }.first { it.id == gid }.name == "周末群" }
        waitFor("the page shows it") { "周末群" in texts() }
    }

    @Test
    fun ownerSetsTheAnnouncement() {
        open(ann)
        // A new group has no announcement, so the placeholder must show first.
        assertEquals(true, "暂无公告" in texts())
        click("群公告")
        type("群公告", "周六聚餐")
        click("确定")
        waitFor("Bob sees the announcement") { runBlocking { ChatApiClient.fetchGroups(token(bob)) }.first { it.id == gid }.announcement == "周六聚餐" }
        waitFor("the page shows it") { "周六聚餐" in texts() }
    }

    @Test
    fun ownerInvitesAFriendThenRemovesHer() {
        open(ann)
        click("+")
        // The + picker lists Ann's friends outside the group; Bob is already a member, so only Cat
        // is expected.
        waitFor("friends outside the group listed") { "Cat" in texts() }
        click("Cat")
        // The button label carries the pick count: 邀请(1) after one.
        click("邀请(1)")
        waitFor("Bob sees Cat in the group") { cat in memberIds(bob) }
        // Both the view model's member list and the page title must update: three members, Ann,
        // Bob and Cat.
        waitFor("the grid shows her") { vm.members.any { it.id == cat } && "聊天信息(3)" in texts() }

        // The removal mode opens on a minus sign character, not an ASCII hyphen.
        click("−")
        click("Cat")
        click("确定(1)")
        waitFor("Bob no longer sees Cat") { cat !in memberIds(bob) }
        waitFor("the grid drops her") { "聊天信息(2)" in texts() }
    }

    @Test
    fun memberSetsHerGroupNickname() {
        // Bob is not the owner, so this and the next tests cover what a plain member can change.
        open(bob)
        click("我在群里的昵称")
        // The dialog's field is labelled 群昵称 though the row reads 我在群里的昵称.
        type("群昵称", "小B")
        click("确定")
        // The nickname belongs to Bob's entry in the group, as Ann's detail list shows it.
        waitFor("Ann sees the nickname") { runBlocking { ChatApiClient.fetchGroupDetail(token(ann), gid) }.first.first { it.id == bob }.nickname == "小B" }
        waitFor("the row shows it") { "小B" in texts() }
    }

    @Test
    fun memberMutesTheGroup() {
        open(bob)
        toggle("消息免打扰")
        // Mute is per user, so it is read back from Bob's own me object.
        waitFor("muted on the server") { me(bob).getBoolean("muted") }
    }

    @Test
    fun memberPinsTheGroup() {
        open(bob)
        toggle("置顶聊天")
        // Pinning is read from Bob's conversation list, where it belongs to his entry for the
        // group.
        waitFor("pinned in Bob's conversations") { runBlocking { ChatApiClient.fetchConversations(token(bob)) }.first { it.id == gid }.pinned }
    }

    @Test
    fun memberLeavesTheGroup() {
        open(bob)
        click("退出群聊")
        click("退出")
        // currentDestination.route holds the destination's route template, so it is compared with
        // Screen.ChatRoom.route rather than createRoute's filled-in string.
        waitFor("back from the page to the room") { nav.currentDestination?.route == Screen.ChatRoom.route }
        // After Bob leaves, Ann, the owner, is the only member the server reports.
        assertEquals(listOf(ann), memberIds(ann))
    }

    @Test
    fun privateChatInfoTogglesMuteAndPin() {
        // The returned id is used as the group id by every call below.
        val pid = chat.privateGroup(ann, bob)
        // Mute is set on the server before the page opens, so the switches must be loaded from the
        // server: mute on, pin off.
        runBlocking { ChatApiClient.updateGroupSettings(token(ann), pid, JSONObject().put("muted", true)) }
        open(ann, pid, private = true)
        waitFor("the switches loaded from the server") { isOn("消息免打扰") && !isOn("置顶聊天") }
        toggle("消息免打扰")
        waitFor("unmuted on the server") { !me(ann, pid).getBoolean("muted") }
        toggle("置顶聊天")
        waitFor("pinned in Ann's conversations") { runBlocking { ChatApiClient.fetchConversations(token(ann)) }.first { it.id == pid }.pinned }
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        // An exception inside cond, such as first() finding no match while data is still arriving,
        // counts as not yet; after 6 seconds the failure message lists what was on screen.
        if (!ComposeScreen.waitFor(6_000) { try { cond() } catch (_: Exception) { false } }) fail("$what; screen: ${texts()}")
    }
}
