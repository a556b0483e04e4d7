/*
 * Tests the chat tab's conversation list, its row menu and the system-messages screen, with the
 * app logged in as Alice, on top of the per-test server and users from ChatTwoUsers. Most tests
 * call showList(), which seeds a group "Team" holding one message from Bob, logs in, waits until
 * the view model lists it and only then hosts ChatListScreen. Menu actions are run by hosting
 * DropdownMenuContent or by calling ClearConversationAction directly. Effects on the server are
 * checked through ChatApiClient with each user's own token.
 */
package com.solrinex.app.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.model.Conversation
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.screens.ChatListScreen
import com.solrinex.app.ui.screens.ClearConversationAction
import com.solrinex.app.ui.screens.DropdownMenuContent
import com.solrinex.app.ui.screens.SystemMessagesScreen
import com.solrinex.app.util.ChatCrypto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat tab's conversation list (preview, time, unread, pin, clear, delete) and the system messages. */
@RunWith(RobolectricTestRunner::class)
class ChatListTest : ChatTwoUsers() {
    /**
     * Holds the conversation passed to ChatListScreen's open callback; null means nothing was
     * opened.
     */
    private var opened: Conversation? = null
    private var team = 0

    private fun showList(after: () -> Unit = {}) {
        team = chat.createGroup(bob, "Team", alice)
        chat.postMessage(bob, team, "text", ChatCrypto.encrypt("开会了", team))
        // after runs between seeding and login, so anything it posts is already on the server when
        // the list first loads.
        after()
        loginAs(alice, aliceToken)
        waitFor("team listed") { vm.conversations.any { it.id == team } }
        // The list is hosted only after the wait, so its rows are present at first layout.
        host { ChatListScreen(vm, { opened = it }, {}, Color.White, Color.Black, Color.Gray, Color.Yellow) }
    }

    @Test
    fun listShowsPreviewTimeAndUnreadAndADoubleTapOpens() {
        showList()
        val conv = vm.conversations.first { it.id == team }
        waitFor("row") { texts().contains("Team") }
        // "1" is the unread badge for Bob's single message. The time text is built with the same
        // smartFormatTime call, so the check does not depend on the clock.
        assertTrue(texts().containsAll(listOf("开会了", ChatCrypto.smartFormatTime(conv.lastMsg!!.time), "1")))
        // Two taps through touch(), because the row reads raw pointer input and opening takes a
        // double tap.
        touch("Team"); touch("Team")
        assertEquals(team, opened?.id)
    }

    /** The row menu's content (its DropdownMenu popup does not settle under Robolectric, so it is hosted in a Column). */
    private fun rowMenu(conv: Conversation) = Triple(mutableStateOf<Conversation?>(conv), mutableStateOf(false), mutableStateOf(false)).also { (m, c, d) ->
        host { Column { DropdownMenuContent(vm, m, c, d) } }
    }

    @Test
    fun theRowMenuPinsTheConversationToTheTop() {
        val pg = chat.privateGroup(alice, bob)
        // The newer private message pushes Team down, so pinning must visibly move it to the top.
        showList { chat.postMessage(bob, pg, "text", ChatCrypto.encrypt("newer", pg)) }
        waitFor("private newest first") { vm.conversations.firstOrNull()?.id == pg }
        rowMenu(vm.conversations.first { it.id == team })
        click("置顶")
        // The pin outranks recency: Team comes first even though the private message is newer.
        waitFor("pinned first") { vm.conversations.first().let { it.id == team && it.pinned } }
        // Hosts the list again so the pinned row is laid out in its new place.
        host { ChatListScreen(vm, {}, {}, Color.White, Color.Black, Color.Gray, Color.Yellow) }
        // The 置顶 marker is the text that directly follows the row's title.
        assertEquals(listOf("Team", "置顶"), texts().dropWhile { it != "Team" }.take(2))
    }

    @Test
    fun theRowMenuClearsTheConversationHistoryForMe() {
        showList()
        val (menuConv, showClear, _) = rowMenu(vm.conversations.first { it.id == team })
        click("清空聊天记录")
        // The menu entry only raises the clear flag; the clearing itself happens in the action
        // below.
        assertTrue(showClear.value)
        // Runs the action on the menu's own states, with the flag already set.
        ClearConversationAction(vm, menuConv, showClear).invoke()
        waitFor("cleared on the server") { runBlocking { ChatApiClient.fetchMessages(aliceToken, team) }.isEmpty() }
        // Clearing only affects Alice: her history is empty while Bob still fetches the one
        // message.
        assertEquals(1, runBlocking { ChatApiClient.fetchMessages(bobToken, team) }.size)
    }

    @Test
    fun swipeDeleteRemovesTheGroupConversation() {
        showList()
        click("删除")
        waitFor("row gone") { vm.conversations.none { it.id == team } && !texts().contains("Team") }
        // The server's list confirms the removal, not just the view model's.
        assertTrue(runBlocking { ChatApiClient.fetchConversations(aliceToken) }.none { it.id == team })
    }

    @Test
    fun systemNoticesAreListedDeletedAndCleared() {
        chat.systemNotice(alice, "维护通知一") // sent while Alice is offline, delivered when she connects
        showList()
        waitFor("first notice") { vm.systemNotices.size == 1 }
        chat.systemNotice(alice, "维护通知二")
        // The system row shows the latest notice, the one that arrived while Alice was online.
        waitFor("system row with the latest notice") { vm.systemNotices.size == 2 && texts().containsAll(listOf("系统消息", "维护通知二")) }
        host { SystemMessagesScreen(vm, {}) }
        assertTrue(texts().containsAll(listOf("维护通知一", "维护通知二")))
        click("删除")
        waitFor("one deleted") { vm.systemNotices.size == 1 && !texts().contains("维护通知一") }
        click("清空")
        // Once every notice is cleared, the screen shows its empty-state text.
        waitFor("cleared") { texts().contains("暂无系统消息") }
    }
}
