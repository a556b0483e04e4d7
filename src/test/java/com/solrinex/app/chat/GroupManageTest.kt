/*
 * Tests the owner's group management screens by composing each one directly in a single
 * Robolectric activity, with ChatServer as the backend and the ChatViewModel singleton shared by
 * screen and test. show swaps the content and keys it by a counter. Multi-screen flows keep a
 * route in Compose state and switch screens on it from the callbacks. Results are confirmed from
 * the server through ChatApiClient, or from toasts and vm.members where the screen reports them.
 * setUp logs Ann in; tests acting as someone else call loginAs before showing a screen.
 */
package com.solrinex.app.chat

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.solrinex.app.host.ComposeScreen
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.idle
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.network.WsConnectionHolder
import com.solrinex.app.ui.screens.CreateGroupScreen
import com.solrinex.app.ui.screens.GroupAdminScreen
import com.solrinex.app.ui.screens.GroupListScreen
import com.solrinex.app.ui.screens.GroupManageScreen
import com.solrinex.app.ui.screens.JoinRequestsScreen
import com.solrinex.app.ui.screens.TransferOwnerScreen
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
import org.robolectric.shadows.ShadowToast
import stubs.ChatServer

/**
 * Group jobs of the owner (create, list, admins, join approval, transfer, dismiss) with three users
 * (Ann, Bob, Carol; Ann befriends both) against the chat stand-in. The screens are hosted directly;
 * the route a screen's callback asks for is the next screen shown, as ChatNavGraph does.
 */
@RunWith(RobolectricTestRunner::class)
class GroupManageTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var chat: ChatServer
    private var controller: ActivityController<ComponentActivity>? = null
    /**
     * A getter over the process-wide singleton; tearDown resets the fields the tests touch.
     */
    private val vm get() = ChatViewModel.getInstance()
    private var ann = 0; private var bob = 0; private var carol = 0
    /**
     * Compose state, so setting it from a screen callback recomposes show's content and swaps to
     * the other screen under the same key.
     */
    private var route by mutableStateOf("")

    @Before
    fun setUp() {
        chat = startChatStandIn(app)
        ann = chat.createUser("ann", "pw", "Ann")
        bob = chat.createUser("bob", "pw", "Bob")
        carol = chat.createUser("carol", "pw", "Carol")
        chat.makeFriends(ann, bob); chat.makeFriends(ann, carol)
        // Ann is logged in by default, so AuthManager.chatToken below is hers unless loginAs
        // changed it.
        loginAs(ann)
    }

    @After
    fun tearDown() {
        controller?.let { ComposeScreen.finish(it) }
        // Lets queued main-thread work run out after the activity closes and before sockets are
        // dropped and state cleared.
        shadowOf(Looper.getMainLooper()).idle()
        WsConnectionHolder.disconnectAll()
        // A leftover connected = true would let the next test's connected wait pass at once, and
        // leftover groups or members could satisfy other waits.
        vm.connected = false; vm.joinRequestNotices = emptyMap()
        vm.groups = emptyList(); vm.friends = emptyList(); vm.members = emptyList(); vm.groupOwnerId = 0
        chat.stop()
    }

    private fun loginAs(id: Int) {
        // Switching users is only a token and id swap; screens shown afterwards read these.
        AuthManager.chatToken = chat.issueToken(id)
        AuthManager.chatUserId = id
    }

    /** Shows [content] as a new screen (its effects start again). */
    private fun show(content: @Composable () -> Unit) {
        // One activity serves the whole test; only its content changes.
        val c = controller ?: Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller = it }
        // shown grows by one per call, so key(n) never matches the previous content; showing
        // GroupListScreen again for another user gets a fresh composition, not the old one's
        // state.
        val n = ++shown
        c.get().setContent { key(n) { content() } }
        idle()
    }
    /**
     * Only read by show to make keys.
     */
    private var shown = 0

    /** Robolectric runs no layout pass after the first here, and lazy lists compose their rows in it: run one per look. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        // The layout pass runs on each poll before cond, so a check sees the rows laid out in that
        // same poll.
        if (!ComposeScreen.waitFor(6_000) { ComposeScreen.roots().forEach { it.measureAndLayoutForTest() }; cond() })
            fail("$what; screen: ${texts()}")
    }

    /**
     * Uses the current AuthManager token, so it reads the group as whoever is logged in.
     */
    private fun settings(gid: Int) = runBlocking { ChatApiClient.getGroupSettings(AuthManager.chatToken!!, gid) }
        .getJSONObject("data").getJSONObject("group")

    @Test
    fun ownerCreatesAGroupWithTwoFriendsUnderTheDefaultNameAndAllThreeSeeIt() {
        var created: Pair<Int, String>? = null
        show { CreateGroupScreen(vm, onBack = {}, onCreated = { gid, name -> created = gid to name }) }
        waitFor("friends listed") { "Bob" in texts() && "Carol" in texts() }
        click("Bob"); click("Carol")
        // 完成(2) carries the number of picked friends.
        click("完成(2)")
        waitFor("group created") { created != null }
        // With no name typed, the default name counts the picked friends: two picked gives 群聊(2人).
        assertEquals("群聊(2人)", created!!.second)

        // Each user gets a fresh list screen with vm.groups emptied first, so the name must come
        // from a new fetch under that user's token.
        for (user in listOf(ann, bob, carol)) {
            loginAs(user)
            vm.groups = emptyList()
            show { GroupListScreen(vm, onBack = {}, onOpenGroup = {}) }
            waitFor("user $user sees the group") { "群聊(2人)" in texts() }
        }
        // After the loop vm.groups holds Carol's list; single() also proves she sees exactly one
        // group, the created one.
        assertEquals(created!!.first, vm.groups.single().id)
    }

    @Test
    fun ownerMakesAMemberAdminAndRevokesIt() {
        // Ann is owner, Bob and Carol members: three in all.
        val gid = chat.createGroup(ann, "Team", bob, carol)
        show { GroupAdminScreen(vm, gid, onBack = {}) }
        // members.size == 3 counts the owner too.
        waitFor("members loaded") { vm.members.size == 3 && "暂无管理员" in texts() }
        click("添加成员")
        click("Bob")
        // 确认 (1), with a space, counts the admins picked in this dialog.
        click("确认 (1)")
        // 撤销 is only shown beside an admin row, so together with Bob's name it shows he is now an
        // admin.
        waitFor("Bob listed as admin") { "Bob" in texts() && "撤销" in texts() }
        assertEquals("管理员已更新", ShadowToast.getTextOfLatestToast())
        // The role string in vm.members goes from member to admin and, after revoking, back to
        // member.
        assertEquals("admin", vm.members.first { it.id == bob }.role)

        click("撤销")
        waitFor("no admin left") { "暂无管理员" in texts() }
        assertEquals("已撤销管理员", ShadowToast.getTextOfLatestToast())
        assertEquals("member", vm.members.first { it.id == bob }.role)
    }

    @Test
    fun atMostThreeAdmins() {
        // Dan and Eve are made only for this test, giving four candidates against a limit of
        // three.
        val dan = chat.createUser("dan", "pw", "Dan"); val eve = chat.createUser("eve", "pw", "Eve")
        val gid = chat.createGroup(ann, "Team", bob, carol, dan, eve)
        // Two admins are set through the API before the screen opens, leaving one slot: 3 − 2 = 1.
        runBlocking { for (u in listOf(bob, carol)) ChatApiClient.setGroupAdmin(AuthManager.chatToken!!, gid, u, true) }
        show { GroupAdminScreen(vm, gid, onBack = {}) }
        waitFor("two admins") { "Bob" in texts() && "Carol" in texts() }
        click("添加成员")
        waitFor("one slot left") { "最多可设置3个管理员（还可选择 1 个）" in texts() }
        // Dan takes the one slot; Eve is refused with a toast and stays unpicked, so the button
        // still reads 确认 (1).
        click("Dan"); click("Eve")
        assertEquals("最多可选 1 个", ShadowToast.getTextOfLatestToast())
        click("确认 (1)")
        waitFor("Dan is the third admin") { "Dan" in texts() && vm.members.count { it.role == "admin" } == 3 }
        // With three admins the add button only toasts and no 添加管理员 picker opens.
        click("添加成员")
        assertEquals("最多可设置3个管理员", ShadowToast.getTextOfLatestToast())
        assertFalse("添加管理员" in texts())
    }

    @Test
    fun ownerSwitchesJoinApprovalOnAndApprovesARequest() {
        val gid = chat.createGroup(ann, "Team", bob)
        // Starts on the manage page; onJoinRequests moves to the request list and its back
        // returns.
        route = "manage"
        show {
            when (route) {
                "manage" -> GroupManageScreen(vm, gid, onBack = {}, onTransfer = {}, onManageAdmins = {},
                    onJoinRequests = { route = "requests" })
                "requests" -> JoinRequestsScreen(vm, gid, onBack = { route = "manage" })
            }
        }
        waitFor("manage page") { "进群需要群主/群管理员确认" in texts() && vm.groupOwnerId == ann }
        // The 进群申请 row is absent while approval is off.
        assertFalse("进群申请" in texts())
        // Taken as the page's first toggleable node.
        val approvalSwitch = ComposeScreen.nodes().first { it.config.contains(SemanticsProperties.ToggleableState) }
        approvalSwitch.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        waitFor("approval stored on the server") { settings(gid).getString("invite_mode") == "approval" }

        // With approval on, Carol's join waits as a request instead of adding her.
        askToJoin(carol, gid)

        click("进群申请")
        waitFor("Carol's request") { "Carol" in texts() }
        click("通过")
        // Approving empties the list and adds Carol to vm.members.
        waitFor("request gone, Carol a member") { "暂无进群申请" in texts() && vm.members.any { it.id == carol } }
    }

    /** [user] asks to join [gid] (the app has no caller of /join): with approval on, the request waits for a manager. */
    private fun askToJoin(user: Int, gid: Int) {
        // A plain OkHttp POST with Carol's own token and an empty JSON body; use closes the
        // response after the status check.
        OkHttpClient().newCall(Request.Builder().url("${chat.baseUrl()}/api/groups/$gid/join")
            .header("Authorization", "Bearer ${chat.issueToken(user)}")
            .post("{}".toRequestBody("application/json".toMediaType())).build()).execute().use { assertTrue(it.isSuccessful) }
    }

    @Test
    fun aRequestArrivingWhileTheRequestListIsOpenShowsUpAndIsRejected() {
        val gid = chat.createGroup(ann, "Team", bob)
        // Approval is set through the API, skipping the manage page.
        runBlocking { ChatApiClient.updateGroupSettings(AuthManager.chatToken!!, gid, org.json.JSONObject().put("invite_mode", "approval")) }
        // vm.init starts the connection the request is pushed over while the list is open.
        vm.init()
        waitFor("connected") { vm.connected }
        show { JoinRequestsScreen(vm, gid, onBack = {}) }
        waitFor("no request yet") { "暂无进群申请" in texts() }

        askToJoin(carol, gid)
        waitFor("Carol's request shows up live") { "Carol" in texts() }
        // The push also files a notice under the group id: a list of pairs whose second is the
        // text, with one entry here.
        assertEquals("Carol 申请加入群聊", vm.joinRequestNotices[gid]?.single()?.second)
        click("拒绝")
        waitFor("request gone") { "暂无进群申请" in texts() }
        // Rejecting means Carol never became a member, checked with Ann's token.
        assertFalse(runBlocking { ChatApiClient.fetchGroupDetail(AuthManager.chatToken!!, gid) }.first.any { it.id == carol })
    }

    @Test
    fun ownerTransfersOwnershipToAMember() {
        val gid = chat.createGroup(ann, "Team", bob, carol)
        var done = false
        // onTransfer switches to the transfer screen; onDone only records that it finished.
        route = "manage"
        show {
            when (route) {
                "manage" -> GroupManageScreen(vm, gid, onBack = {}, onTransfer = { route = "transfer" }, onManageAdmins = {})
                "transfer" -> TransferOwnerScreen(vm, gid, onBack = {}, onDone = { done = true })
            }
        }
        waitFor("owner's rows") { "群主管理权转让" in texts() }
        click("群主管理权转让")
        waitFor("members to choose") { "Bob" in texts() && "Carol" in texts() }
        // The owner is not offered as a new owner.
        assertFalse("Ann" in texts())
        click("Bob")
        click("完成")
        waitFor("transferred") { done }
        assertEquals("已转让群主", ShadowToast.getTextOfLatestToast())
        assertEquals(bob, settings(gid).getInt("owner_id"))
    }

    @Test
    fun theNewOwnerDismissesTheGroup() {
        val gid = chat.createGroup(ann, "Team", bob, carol)
        // Ownership passes to Bob through the API with Ann's token, so Bob opens the manage page
        // as owner.
        runBlocking { ChatApiClient.transferGroupOwner(AuthManager.chatToken!!, gid, bob) }
        loginAs(bob)
        var dismissed = false
        show { GroupManageScreen(vm, gid, onBack = {}, onTransfer = {}, onManageAdmins = {}, onDismissed = { dismissed = true }) }
        waitFor("owner's dismiss button") { "解散该群聊" in texts() }
        click("解散该群聊")
        click("解散")
        waitFor("dismissed") { dismissed }
        // Every former member, the new owner too, must no longer get the group from fetchGroups.
        for (user in listOf(ann, bob, carol)) {
            loginAs(user)
            assertTrue(runBlocking { ChatApiClient.fetchGroups(AuthManager.chatToken!!) }.none { it.id == gid })
        }
    }
}
