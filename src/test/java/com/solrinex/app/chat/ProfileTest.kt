/*
 * Robolectric tests that drive the chat profile and chat settings Compose screens against a
 * ChatServer started for each test, and check each change from the friend's side through Bob's own
 * token. setUp clears the local database, creates two users who are friends and share a private
 * group, and puts Alice's token, id and nickname into AuthManager before any screen opens. Each
 * test opens a screen with open, acts through ComposeScreen clicks, typing or semantics actions,
 * and then polls with waitFor until the effect shows up in AuthManager, the ChatViewModel
 * singleton, the local database or the server. tearDown closes the activity, resets the shared
 * view model and stops the server.
 */
package com.solrinex.app.chat

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import com.solrinex.app.data.ChatLocalDb
import com.solrinex.app.host.ComposeScreen
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.type
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.network.WsConnectionHolder
import com.solrinex.app.ui.screens.ChatSettingsScreen
import com.solrinex.app.ui.screens.ProfileScreen
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.viewmodel.ChatViewModel
import java.io.ByteArrayInputStream
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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

/**
 * The chat profile (tab 我的): avatar, nickname, invisible, retention and history sync, against the chat stand-in;
 * and the pushes that change the local history or the room: an administrator's clear request, a kick.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var chat: ChatServer
    /**
     * A singleton, so its fields outlive a single test; tearDown resets the ones these tests
     * change.
     */
    private val vm get() = ChatViewModel.getInstance()
    /**
     * Set only when open builds a new activity; tearDown finishes it when it is set.
     */
    private var controller: ActivityController<ComponentActivity>? = null
    private var me = 0
    private var bob = 0
    private lateinit var bobToken: String
    private var gid = 0

    @Before
    fun setUp() {
        chat = startChatStandIn(app)
        // Cleared first, so messages stored by an earlier test cannot satisfy the later size and
        // order checks on getMessages.
        ChatLocalDb.getInstance(app).clearAll()
        me = chat.createUser("alice", "pw", "Alice")
        bob = chat.createUser("bob", "pw", "Bob")
        bobToken = chat.issueToken(bob)
        chat.makeFriends(me, bob)
        // The private group between Alice and Bob that the retention, sync and clear tests open as
        // their conversation.
        gid = chat.privateGroup(me, bob)
        AuthManager.chatToken = chat.issueToken(me)
        AuthManager.chatUserId = me
        AuthManager.nickname = "Alice"
    }

    @After
    fun tearDown() {
        // Teardown order: finish the activity, run what is still queued on the main looper, close
        // the sockets, reset the view model and only then stop the server.
        controller?.let { ComposeScreen.finish(it) }
        shadowOf(Looper.getMainLooper()).idle()
        WsConnectionHolder.disconnectAll()
        vm.connected = false; vm.conversations = emptyList(); vm.leaveCurrentChat(); vm.syncMessage = null
        chat.stop()
    }

    /** Shows the screen in a new activity, or in [into] (a recreated one). */
    private fun open(settings: Boolean = false, into: ComponentActivity? = null): ComponentActivity {
        // With into null a fresh activity is built and its controller recorded; the camera test
        // passes the recreated activity instead, which keeps the same controller.
        val a = into ?: Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller = it }.get()
        a.setContent { if (settings) ChatSettingsScreen(vm, onLogout = {}) else ProfileScreen(vm, onLogout = {}) }
        // Lets the first composition finish, so the labels exist before the first click looks for
        // them.
        ComposeScreen.idle()
        return a
    }

    /**
     * Reads Alice's entry from Bob's friend list with Bob's token, so it shows what the server
     * tells the friend; first throws if Alice is not listed.
     */
    private fun bobSeesMe() = runBlocking { ChatApiClient.fetchFriends(bobToken) }.first { it.id == me }

    @Test
    fun anAvatarPickedFromTheGalleryIsUploadedAndTheFriendSeesIt() {
        val activity = open()
        val picture = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3, 4)
        val uri = Uri.parse("content://gallery.test/images/7")
        // Makes the content resolver return exactly these bytes for the gallery uri, as if the
        // picked image held them.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(picture))
        click("A")
        click("从相册选择")
        // The picker launch that the avatar menu recorded; its intent must use ACTION_GET_CONTENT.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Hands the uri back to that launch, which starts the upload asynchronously, so the next
        // line polls.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor("avatar stored") { !AuthManager.avatar.isNullOrEmpty() }
        val seen = bobSeesMe().avatar!!
        assertEquals(AuthManager.avatar, seen)
        // The avatar is a path under the server's base URL; downloading it and comparing bytes
        // shows the server stored the picked content unchanged.
        assertArrayEquals(picture, URL(chat.baseUrl() + seen).readBytes())
    }

    @Test
    fun aCameraPhotoIsUploadedAfterTheScreenIsRecreated() {
        val activity = open()
        click("A")
        click("拍照")
        val shot = shadowOf(activity).nextStartedActivityForResult
        val picture = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 9, 8, 7)
        // what the camera wrote to the address it was given
        shadowOf(app.contentResolver).registerInputStream(shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!, ByteArrayInputStream(picture))
        // the activity is recreated (a rotation) while the camera is in front
        val again = open(into = controller!!.recreate().get())
        // The result goes to the recreated activity with the old request code and an empty intent,
        // since the photo is read from the EXTRA_OUTPUT uri; the upload succeeds only if that uri
        // outlived the recreation.
        again.activityResultRegistry.dispatchResult(shot.requestCode, Activity.RESULT_OK, Intent())
        waitFor("avatar stored") { !AuthManager.avatar.isNullOrEmpty() }
        assertArrayEquals(picture, URL(chat.baseUrl() + bobSeesMe().avatar!!).readBytes())
    }

    @Test
    fun aNicknameChangeReachesTheServerAndTheFriend() {
        // Emptied first, so AuthManager.nickname == "Alicia" cannot hold before the save.
        AuthManager.nickname = ""
        open()
        click("修改昵称")
        type("昵称", "Alicia")
        click("保存")
        // Waits for both the stored nickname and its display on screen.
        waitFor("nickname saved") { AuthManager.nickname == "Alicia" && "Alicia" in texts() }
        assertEquals("Alicia", bobSeesMe().nickname)
    }

    @Test
    fun chatSettingsRetentionAndNicknameReachWhatTheChatReads() {
        open(settings = true)
        click("5秒")
        // Asserted right after the click without waiting, so picking 5秒 updates the value
        // synchronously.
        assertEquals(5, AuthManager.privateRetentionSeconds)
        click("修改昵称")
        // the dialog's field holds the nickname the screen loaded from the server
        ComposeScreen.nodes().first { it.config.contains(SemanticsActions.SetText) }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Ally"))
        click("保存")
        // Ally was typed over the field's loaded value, so seeing it on screen and in AuthManager
        // means the dialog saved the edited text.
        waitFor("nickname saved") { AuthManager.nickname == "Ally" && "Ally" in texts() }
        assertEquals("Ally", bobSeesMe().nickname)
    }

    @Test
    fun invisibleHidesThePresenceFromAFriend() {
        vm.init()
        waitFor("connected") { vm.connected }
        // Bob must first see Alice online, so the later offline reading comes from the switch and
        // not from a connection that never happened.
        waitFor("online for bob") { bobSeesMe().online }
        open()
        // The invisible switch is taken to be the first node that has a toggleable state on the
        // profile screen.
        val switch = ComposeScreen.nodes().first { it.config.contains(SemanticsProperties.ToggleableState) }
        switch.config[SemanticsActions.OnClick].action!!.invoke()
        waitFor("offline for bob") { !bobSeesMe().online }
        assertTrue(AuthManager.invisible)
    }

    @Test
    fun theRetentionSettingDecidesHowLongOwnPrivateMessagesStay() {
        vm.init()
        waitFor("conversation listed") { vm.connected && vm.conversations.any { it.id == gid } }
        // The conversation is opened, so its messages appear in vm.messages.
        vm.openConversation(vm.conversations.first { it.id == gid })
        open()
        click("5秒")
        assertEquals(5, AuthManager.privateRetentionSeconds)
        // Sent over the socket as a private message, encrypted with the group's key.
        vm.wsManager!!.sendMessage(gid, "text", ChatCrypto.encrypt("阅后即焚", gid), isPrivate = true)
        waitFor("own private message shown") { vm.messages.any { it.isPrivate && it.isMine } }
        val id = vm.messages.first { it.isPrivate }.id
        // the main looper's clock: kept for 4 s, gone after 5 s, on the server too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // After 4 s on the main looper clock the message is still listed.
        assertTrue(vm.messages.any { it.id == id })
        // One more second brings the total to 5 s, the retention picked above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("gone after 5 s") { vm.messages.none { it.id == id } }
        // Fetching as Bob shows the message was deleted on the server as well.
        assertTrue(runBlocking { ChatApiClient.fetchMessages(bobToken, gid) }.none { it.id == id })
    }

    @Test
    fun syncHistoryDownloadsTheExportIntoTheLocalHistory() {
        val first = chat.postMessage(bob, gid, "text", ChatCrypto.encrypt("第一条", gid))
        // postMessage returns each message's id; the first comes from Bob, the second from Alice.
        val second = chat.postMessage(me, gid, "text", ChatCrypto.encrypt("第二条", gid))
        open()
        click("📥 同步全部历史消息")
        waitFor("sync done") { vm.syncMessage?.startsWith("同步完成") == true }
        val local = ChatLocalDb.getInstance(app).getMessages(gid, 0, me)
        // The local copy keeps the post order, first then second.
        assertEquals(listOf(first, second), local.map { it.id })
        // Content is stored encrypted and decrypts with the group's key.
        assertEquals("第一条", ChatCrypto.decrypt(local[0].content, gid))
        // The second message was posted by Alice, so it is marked as her own.
        assertTrue(local[1].isMine)
    }

    @Test
    fun anAdministratorsClearRequestEmptiesTheLocalHistoryWithANotice() {
        chat.postMessage(bob, gid, "text", ChatCrypto.encrypt("旧消息", gid))
        vm.init()
        waitFor("conversation listed") { vm.connected && vm.conversations.any { it.id == gid } }
        vm.openConversation(vm.conversations.first { it.id == gid })
        // One message in memory and on disk, so the clear has something to remove.
        waitFor("history loaded") { vm.messages.size == 1 && ChatLocalDb.getInstance(app).getMessages(gid).size == 1 }
        // A clear aimed at this group alone.
        chat.requestClear("group", "", 0, gid, "管理员清理了聊天记录")
        waitFor("cleared") { vm.messages.isEmpty() && ChatLocalDb.getInstance(app).getMessages(gid).isEmpty() }
        // Notices are pairs whose second part holds the text pushed with the clear.
        waitFor("notice") { vm.systemNotices.any { it.second == "管理员清理了聊天记录" } }
        // a month's clear empties the stored history too, so a reload does not bring the messages back
        chat.postMessage(bob, gid, "text", ChatCrypto.encrypt("本月消息", gid))
        waitFor("new message stored") { vm.messages.size == 1 && ChatLocalDb.getInstance(app).getMessages(gid).size == 1 }
        // The month key is the first seven characters of today's ISO date, the year and month as
        // yyyy-MM; the group and id arguments are 0.
        chat.requestClear("month", java.time.LocalDate.now().toString().take(7), 0, 0, "管理员清理了本月记录")
        waitFor("month cleared") { vm.messages.isEmpty() && ChatLocalDb.getInstance(app).getMessages(gid).isEmpty() }
    }

    @Test
    fun aMemberKickedFromTheOpenGroupGetsTheKickedState() {
        // Bob creates the group with Alice as a member, so Bob's token can kick her.
        val group = chat.createGroup(bob, "牌友群", me)
        vm.init()
        waitFor("group listed") { vm.connected && vm.conversations.any { it.id == group } }
        vm.openConversation(vm.conversations.first { it.id == group })
        runBlocking { ChatApiClient.kickMember(bobToken, group, me) }
        waitFor("kicked") { vm.kickedOut }
        // Clears the flag on the shared view model.
        vm.dismissKickedOut()
    }

    /**
     * Polls cond for up to ms, 6 s by default, and fails with what and the texts on screen.
     */
    private fun waitFor(what: String, ms: Long = 6_000, cond: () -> Boolean) {
        if (!ComposeScreen.waitFor(ms, cond)) fail("$what; screen: ${texts()}")
    }
}
