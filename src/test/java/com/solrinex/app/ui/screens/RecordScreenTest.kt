package com.solrinex.app.ui.screens

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.solrinex.app.Constants
import com.solrinex.app.MainActivity
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.DrawsServer

/** The 战绩 tab from MainActivity, logged in as user/user123 against the draws stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")   // tall enough for every row of the tabs' lists
class RecordScreenTest {
    private lateinit var server: DrawsServer
    private var next = 0
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun start() {
        unstallCompose()
        server = DrawsServer.start(0)
        Constants.BASE_URL = server.baseUrl()
        AuthManager.init(RuntimeEnvironment.getApplication())
        runBlocking { AuthManager.loginAuth("user", "user123") }
        next = JSONObject(runBlocking { ApiClient.getRaw("/api/latest") }.getOrThrow())
            .getJSONArray("data").getJSONObject(0).getInt("issue") + 1
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(waitFor { "战绩" in texts() })
        click("战绩")
        assertTrue(texts().toString(), waitFor { "下单" in texts() })
    }

    @After
    fun stop() {
        activity.close()
        idle()
        unstallCompose()
        server.stop()
    }

    /**
     * Compose's main dispatcher outlives a test, and a post of it that the looper reset drops leaves it
     * waiting for ever (the next test's screen never changes): clear its "posted" flags (as ChatEntryTest does).
     */
    private fun unstallCompose() {
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (f in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
            AndroidUiDispatcher::class.java.getDeclaredField(f).apply { isAccessible = true }.setBoolean(ui, false)
    }

    // ── screen (every window's Compose semantics) ──
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun roots(): List<RootForTest> {
        val c = Class.forName("android.view.WindowManagerGlobal")
        val views = c.getDeclaredField("mViews").apply { isAccessible = true }.get(c.getMethod("getInstance").invoke(null)) as List<*>
        fun find(v: View): RootForTest? = v as? RootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return views.mapNotNull { find(it as View) }
    }

    /** Lays the screens out first: lazy lists compose their rows only then, and Robolectric does not draw on its own. */
    private fun nodes(merged: Boolean = false): List<SemanticsNode> {
        roots().forEach { it.measureAndLayoutForTest() }
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots().forEach { walk(if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()

    private fun texts() = nodes().flatMap { n -> n.texts() + listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) }
        .filter { it.isNotBlank() }

    private fun waitFor(cond: () -> Boolean): Boolean {
        repeat(300) { idle(); if (cond()) return true; Thread.sleep(20) }
        return false
    }

    /** Clicks the first clickable holding [text]; with [only], the one whose sole text it is (sub-tabs share names with the bottom tabs). */
    private fun click(text: String, only: Boolean = false) {
        val n = nodes(merged = true).firstOrNull {
            it.config.contains(SemanticsActions.OnClick) && if (only) it.texts() == listOf(text) else text in it.texts()
        } ?: throw AssertionError("no \"$text\" in ${texts()}")
        n.config[SemanticsActions.OnClick].action!!.invoke(); idle()
    }

    private fun tap(text: String) = click(text, only = true)

    private fun type(label: String, value: String) {
        val n = nodes(merged = true).firstOrNull { it.config.contains(SemanticsActions.SetText) && label in it.texts() }
            ?: throw AssertionError("no field \"$label\" in ${texts()}")
        n.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value)); idle()
    }

    private fun saveOnServer(text: String) = runBlocking {
        ApiClient.postAuthRaw("/api/bets/save", AuthManager.token!!, JSONObject().put("issue", next).put("text", text))
    }

    private fun betsOnServer() = runBlocking { ApiClient.getAuthRaw("/api/bets/list", AuthManager.token!!) }!!.getJSONArray("data")

    private fun waitText(text: String) = assertTrue("\"$text\" not in ${texts()}", waitFor { texts().any { text in it } })

    @Test
    fun inputTabShowsTheNextIssueAndTheZodiacMap() {
        tap("下单")
        waitText("第${next}期")
        tap("点选下注")
        val map = runBlocking { ApiClient.getAuthRaw("/api/bets/zodiac-info", AuthManager.token!!) }!!
            .getJSONObject("data").getJSONObject("zodiac_map")
        for (z in Constants.ZODIAC_CYCLE) {
            val nums = map.getJSONArray(z).let { a -> (0 until a.length()).joinToString(" ") { a.getInt(it).toString() } }
            waitText(nums)
        }
    }

    @Test
    fun textAndPickBetsAreSavedUnderTheirIssue() {
        tap("下单")
        waitText("第${next}期")
        type("输入投注", "虎兔 各数10")
        waitText("📋 预览（共2注")
        click("保存下单")
        waitText("→ 待开奖")                        // saved: back on 每期 with the issue's card
        tap("下单")
        waitText("文本下注")
        tap("点选下注"); tap("平特"); click("鸡")
        tap("0")                                   // the unit amount opens the keypad
        click("5"); click("确认")                   // confirming the amount saves the pick bet
        assertTrue(waitFor { betsOnServer().getJSONObject(0).getJSONArray("bets").length() == 3 })
        val saved = betsOnServer().getJSONObject(0)
        assertEquals(next, saved.getInt("issue"))
        waitText("投 ¥${saved.getDouble("total_bet").toInt()} → 待开奖")
        assertTrue(texts().toString(), texts().any { "虎  各数10\n兔  各数10\n平特 鸡 05" in it })
    }

    @Test
    fun anEmptyBetTextIsRefused() {
        tap("下单")
        waitText("第${next}期")
        click("输入金额")
        click("5"); click("确认")
        assertEquals("请先输入生肖或号码，再输入金额", ShadowToast.getTextOfLatestToast())
        assertFalse(texts().contains("保存下单"))
        assertEquals(0, betsOnServer().length())
    }

    @Test
    fun editingABetReplacesIt() {
        saveOnServer("虎兔 各数10")
        tap("统计"); tap("每期")
        waitText("第${next}期")
        click("第${next}期")                        // the header opens the card
        click("修改")
        assertTrue(texts().toString(), waitFor { texts().any { "虎 各数10" in it } && "输入投注" in texts() })
        type("输入投注", "平特 鸡20")
        waitText("📋 预览（共1注")
        click("保存下单")
        waitText("投 ¥20 → 待开奖")
        val bets = betsOnServer()
        assertEquals(1, bets.length())
        assertEquals("平特 鸡20", bets.getJSONObject(0).getJSONArray("bets").getJSONObject(0).getString("raw"))
    }

    @Test
    fun deletingAsksAndRemovesTheBets() {
        saveOnServer("平特 鸡20")
        tap("统计"); tap("每期")
        waitText("第${next}期")
        click("第${next}期")
        click("删除")
        waitText("确定删除第${next}期的全部注单？")
        click("确认删除")
        waitText("暂无战绩记录")
        assertEquals(0, betsOnServer().length())
    }

    @Test
    fun afterTheDrawTheBetShowsItsHitAndWin() {
        saveOnServer((1..49).joinToString(" ") + "各数1")   // every number: a sure hit, 49 staked, 47 won
        server.drawNext()
        tap("统计"); tap("每期")
        waitText("投 ¥49 → 赢 ¥47(净-2)")
        assertTrue(texts().toString(), "全中" in texts())
    }

    @Test
    fun statisticsSubTabShowsTheUsersTotals() {
        saveOnServer((1..49).joinToString(" ") + "各数1")
        server.drawNext()
        tap("统计")
        waitText("📊 战绩汇总")
        val t = texts()
        assertTrue(t.toString(), t.containsAll(listOf("¥49", "¥47", "-2", "1期（已开奖1 · 待开奖0）")))
    }

    @Test
    fun loggedOutTheTabOffersToLogIn() {
        waitText("暂无战绩记录")
        AuthManager.logout()                         // the session is dropped (as on HTTP 401)
        click("首页"); click("战绩")
        waitText("登录后使用战绩功能")
        click("立即登录")
        assertTrue(texts().toString(), waitFor { "保存账号密码" in texts() })
    }
}
