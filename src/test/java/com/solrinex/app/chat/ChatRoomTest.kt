/*
 * Tests a private room between Alice and Bob by sending each message kind, using the bubble menu,
 * sending private messages and showing link cards. openRoom() sets up each scene: it fetches the
 * private group, seeds a greeting from Bob when needed, logs in, opens the conversation in the
 * shared view model and waits for history before it hosts ChatRoomScreen. Sends go through the UI
 * or through the screen's own action functions. Results are read from Bob's side through
 * ChatApiClient and decrypted with the group id as key, so a pass means the server stored
 * something Bob can read.
 */
package com.solrinex.app.chat

import android.Manifest
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.type
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.screens.ChatInputBarSendPreview
import com.solrinex.app.ui.screens.ChatRoomScreen
import com.solrinex.app.ui.screens.stopRecording
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.util.VideoResolveClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

/** A private room between Alice (the app) and Bob: sending every kind, message actions, private messages, link cards. */
@RunWith(RobolectricTestRunner::class)
class ChatRoomTest : ChatTwoUsers() {
    /**
     * Id of the Alice–Bob private group; openRoom sets it every time it runs.
     */
    private var pg = 0

    /** Shows the room with its history already loaded (a list added later is not laid out under Robolectric). */
    private fun openRoom(asBob: Boolean = false, login: Boolean = true) {
        // The old screen is closed before the view model switches conversation or user.
        closeHost()
        // This is called again on every reopen, and it must give back the same group for earlier
        // messages to show.
        pg = chat.privateGroup(alice, bob)
        // Seeds Bob's greeting only when Alice logs in with no room open. A reopen therefore adds
        // no duplicate, and a first open never finds an empty history.
        if (login && vm.currentGroup == null && !asBob) chat.postMessage(bob, pg, "text", ChatCrypto.encrypt("在吗", pg))
        // With login=false the current socket and view-model state are kept; the room is only
        // opened and laid out again.
        if (login) { if (asBob) loginAs(bob, bobToken) else loginAs(alice, aliceToken) }
        vm.openConversation(vm.conversations.first { it.id == pg })
        // Requiring messagesLoading to be false makes sure the load has finished, not merely
        // started.
        waitFor("history") { vm.messages.isNotEmpty() && !vm.messagesLoading }
        host { ChatRoomScreen(vm, pg, true, onBack = {}) }
        // "暂无消息" is the empty state; waiting until it is gone means the bubbles have been
        // rendered.
        waitFor("room open") { texts().isNotEmpty() && !texts().contains("暂无消息") }
    }

    /**
     * Reads through Bob's token, so this is the server's copy as Bob receives it.
     */
    private fun bobSees(gid: Int = pg): List<ChatMessage> = runBlocking { ChatApiClient.fetchMessages(bobToken, gid) }

    private fun send(text: String) {
        type("输入消息...", text)
        click("发送")
        // Text content is stored encrypted, so each candidate is decrypted with pg before
        // comparing.
        waitFor("echo of $text in ${vm.messages.size}") { vm.messages.any { it.type == "text" && ChatCrypto.decrypt(it.content, pg) == text } }

    }

    @Test
    fun textImageAndVoiceSentByAliceArriveDecryptedForBob() {
        openRoom()
        send("你好 Bob")
        assertEquals("你好 Bob", ChatCrypto.decrypt(bobSees().last().content, pg))

        // A real 4×4 PNG, so the bytes Bob later decrypts can be compared with the original
        // exactly.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val file = File(app.cacheDir, "pick.png").apply { writeBytes(png) }
        // Runs the preview's send action on the picked file's Uri.
        ChatInputBarSendPreview(vm, app, Uri.fromFile(file), mutableStateOf(true), mutableStateOf(null), mutableStateOf(null)).invoke()
        waitFor("image at bob") { bobSees().last().type == "image" }
        val img = bobSees().last()
        // The stored file is encrypted; decryptBytes with pg must give back the exact PNG bytes.
        assertArrayEquals(png, ChatCrypto.decryptBytes(runBlocking { ChatApiClient.downloadFile(bobToken, img.fileId!!) }, pg))

        // a recording as startRecording leaves it: a started recorder writing an .m4a in the cache
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The file is filled beforehand, so the upload carries bytes that are known in advance.
        val recorded = ByteArray(600) { it.toByte() }
        val voice = File(app.cacheDir, "voice_1.m4a").apply { writeBytes(recorded) }
        val recorder = MediaRecorder(app).apply {
            setAudioSource(MediaRecorder.AudioSource.MIC); setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC); setOutputFile(voice.absolutePath); prepare(); start()
        }
        val error = mutableStateOf<String?>(null)
        // A start time 3 000 ms in the past yields the duration of 3 s asserted below.
        stopRecording(CoroutineScope(Dispatchers.IO), mutableStateOf(recorder), mutableStateOf(System.currentTimeMillis() - 3_000),
            mutableStateOf(true), mutableStateOf(voice), vm, error)
        waitFor("voice at bob") { bobSees().last().type == "voice" }
        val v = bobSees().last()
        assertEquals(3, v.duration)
        assertArrayEquals(recorded, ChatCrypto.decryptBytes(runBlocking { ChatApiClient.downloadFile(bobToken, v.fileId!!) }, pg))
    }

    @Test
    fun copyForwardRecallAndDeleteFromTheBubbleMenu() {
        // Team exists before the room opens, so it can be chosen as a forward target.
        val team = chat.createGroup(alice, "Team", bob)
        openRoom()
        send("转发我")
        // Opens the room again so the bubble just sent is in the laid-out tree.
        openRoom(login = false)
        longClick("转发我"); click("复制")
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("转发我", clip.getItemAt(0).text.toString())

        // Forwards to Team, then checks from Bob's side of that group.
        longClick("转发我"); click("转发"); click("Team")
        waitFor("forwarded to team") { bobSees(team).any { ChatCrypto.decrypt(it.content, team) == "转发我" } }

        longClick("转发我"); click("撤回")
        // The first text from Alice is 转发我, because the greeting comes from Bob.
        waitFor("recalled") { bobSees().first { it.type == "text" && it.senderId == alice }.recalled }
        openRoom(login = false)
        // After a reopen, the recalled bubble shows the recall placeholder in place of its text.
        assertTrue(texts().contains("⚠️ 已撤回"))

        send("删我")
        openRoom(login = false)
        longClick("删我"); click("删除")
        // The delete is checked twice: first in the view model, then on the server for Alice.
        waitFor("deleted") { vm.messages.none { it.type == "text" && ChatCrypto.decrypt(it.content, pg) == "删我" } }
        assertTrue(runBlocking { ChatApiClient.fetchMessages(aliceToken, pg) }.none { it.type == "text" && ChatCrypto.decrypt(it.content, pg) == "删我" })
    }

    @Test
    fun aPrivateMessageShowsLockedIsMarkedViewedForTheSenderAndDestroyedAfterViewing() {
        openRoom()
        // The 🔒 toggle switches private mode on before the send.
        click("🔒")
        send("只给你看")
        val id = vm.messages.last().id
        assertTrue(vm.messages.last().isPrivate)

        AuthManager.privateRetentionSeconds = 10
        // With asBob set, no greeting is seeded and the app logs in as Bob.
        openRoom(asBob = true)
        // Bob first sees only the locked card, never the plain text.
        waitFor("locked card") { texts().contains("🔒 私密讯息") && !texts().contains("只给你看") }
        click("🔒 私密讯息")
        waitFor("the sender's copy marked viewed") {
            runBlocking { ChatApiClient.fetchMessages(aliceToken, pg) }.firstOrNull { it.id == id }?.privateViewed == true
        }
        // Once Bob has viewed it, the message is gone from his list, recorded in destroyedMessages
        // and missing from the server.
        waitFor("destroyed for both") { vm.messages.none { it.id == id } && vm.destroyedMessages.containsKey(id) && bobSees().none { it.id == id } }
    }

    @Test
    fun aDirectMediaLinkShowsItsCardAndAPageLinkAsksTheResolver() {
        // Points the resolver at the ChatServer's /video path.
        VideoResolveClient.RESOLVE_BASE = chat.baseUrl() + "/video"
        pg = chat.privateGroup(alice, bob)
        chat.postMessage(bob, pg, "text", ChatCrypto.encrypt("看这个 https://media.example/clip.mp4", pg))
        chat.postMessage(bob, pg, "text", ChatCrypto.encrypt("还有 https://video.example/watch?v=42", pg))
        // These two messages already make the history non-empty. openRoom still posts its
        // greeting, because no room is open yet.
        openRoom()
        // A direct media link becomes a card whose label ends with 点击播放 and that shows the URL.
        waitFor("media card") { texts().any { it.endsWith("点击播放") } && texts().contains("https://media.example/clip.mp4") }
        // the resolver stand-in refuses a page link, so its card stays a plain link row
        waitFor("page link card") { texts().containsAll(listOf("video.example · 视频", "https://video.example/watch?v=42")) }
    }
}
