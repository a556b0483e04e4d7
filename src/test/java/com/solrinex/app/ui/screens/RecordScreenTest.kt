/*
 * Drives MainActivity under Robolectric through the 战绩 tab and its sub-tabs, checking both the
 * texts of semantics nodes and what the server's bet endpoints return. Before each test, start()
 * starts a DrawsServer and points Constants.BASE_URL at it. It then logs in and reads the next
 * issue number from /api/latest before building the activity, so the screens and the assertions
 * agree on which issue is pending. Helpers lay the screens out before each click or type, and
 * saveOnServer and betsOnServer go around the UI to seed and inspect bets. stop() finishes the
 * activity and then stops the server.
 */
package com.solrinex.app.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.solrinex.app.Constants
import com.solrinex.app.MainActivity
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.finish
import com.solrinex.app.host.ComposeScreen.idle
import com.solrinex.app.host.ComposeScreen.nodes
import com.solrinex.app.host.ComposeScreen.roots
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.type
import com.solrinex.app.host.ComposeScreen.unfreeze
import com.solrinex.app.host.ComposeScreen.waitFor
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.DrawsServer

/** The 战绩 tab from MainActivity, logged in as user/user123 against the draws stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")   // tall enough for every row of the tabs' lists
class RecordScreenTest {
    private lateinit var server: DrawsServer
    /**
     * One past the newest issue in /api/latest, so it is the issue the screens show as pending.
     * For example, a latest issue of 100 gives 101, and next - 1 then stands for an issue that is
     * already drawn.
     */
    private var next = 0
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun start() {
        unfreeze()
        server = DrawsServer.start(0)
        // Set before login and before the activity is built, so every ApiClient call from the test
        // and from the app goes to this server.
        Constants.BASE_URL = server.baseUrl()
        AuthManager.init(RuntimeEnvironment.getApplication())
        // Login finishes before the activity exists, so the tab opens logged in, and
        // AuthManager.token is ready for the server helpers.
        runBlocking { AuthManager.loginAuth("user", "user123") }
        next = JSONObject(runBlocking { ApiClient.getRaw("/api/latest") }.getOrThrow())
            .getJSONArray("data").getJSONObject(0).getInt("issue") + 1
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(waitFor { "战绩" in texts() })
        click("战绩")
        // settle() runs inside the wait because the sub-tab row becomes nodes only after layout;
        // on failure the message lists the texts on screen.
        assertTrue(texts().toString(), waitFor { settle(); "下单" in texts() })
    }

    @After
    fun stop() {
        finish(activity)
        server.stop()
    }

    /** Lays the screens out (lazy lists compose their rows only then; Robolectric does not draw on its own). */
    private fun settle() = roots().forEach { it.measureAndLayoutForTest() }

    /**
     * Laying out first makes sure the target row is composed before click looks for it.
     */
    private fun press(text: String) { settle(); click(text) }

    private fun enter(label: String, value: String) { settle(); type(label, value) }

    /** Clicks the clickable whose only text is [text] (the sub-tabs share names with the bottom tabs). */
    private fun tap(text: String) {
        settle()
        // The node's text list must equal exactly [text]. A node that merges several texts, or a
        // bottom tab holding other text, is skipped.
        val n = nodes().firstOrNull {
            it.config.contains(SemanticsActions.OnClick) && it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf(text)
        } ?: throw AssertionError("no \"$text\" in ${texts()}")
        // Calls the click action directly and then idles, so recomposition and started work finish
        // before the next step.
        n.config[SemanticsActions.OnClick].action!!.invoke(); idle()
    }

    private fun saveOnServer(text: String) = runBlocking {
        // Saves bets under issue next with the login token, without going through the input
        // screen.
        ApiClient.postAuthRaw("/api/bets/save", AuthManager.token!!, JSONObject().put("issue", next).put("text", text))
    }

    /**
     * The data array of the user's bet records; tests read index 0 as the only record they made.
     */
    private fun betsOnServer() = runBlocking { ApiClient.getAuthRaw("/api/bets/list", AuthManager.token!!) }!!.getJSONArray("data")

    /**
     * Matches substrings, because card texts carry more than the phrase being looked for.
     */
    private fun waitText(text: String) = assertTrue("\"$text\" not in ${texts()}", waitFor { settle(); texts().any { text in it } })

    @Test
    fun inputTabShowsTheNextIssueAndTheZodiacMap() {
        tap("下单")
        waitText("第${next}期")
        tap("点选下注")
        val map = runBlocking { ApiClient.getAuthRaw("/api/bets/zodiac-info", AuthManager.token!!) }!!
            .getJSONObject("data").getJSONObject("zodiac_map")
        // For each zodiac, the server's numbers joined by single spaces must appear on screen; for
        // example [1, 13, 25] must show as "1 13 25".
        for (z in Constants.ZODIAC_CYCLE) {
            val nums = map.getJSONArray(z).let { a -> (0 until a.length()).joinToString(" ") { a.getInt(it).toString() } }
            waitText(nums)
        }
    }

    @Test
    fun textAndPickBetsAreSavedUnderTheirIssue() {
        tap("下单")
        waitText("第${next}期")
        // Two zodiacs at 10 each, so the preview counts 2 bets.
        enter("输入投注", "虎兔 各数10")
        waitText("📋 预览（共2注")
        press("保存下单")
        waitText("→ 待开奖")                        // saved: back on 每期 with the issue's card
        tap("下单")
        waitText("第${next}期")                     // the tab loads its issue again
        tap("点选下注"); tap("平特"); press("鸡")
        tap("0")                                   // the unit amount opens the keypad
        press("5"); press("确认")                   // confirming the amount saves the pick bet
        // Waits until the record holds 3 bets: the two from the text plus the pick bet.
        assertTrue(waitFor { betsOnServer().getJSONObject(0).getJSONArray("bets").length() == 3 })
        val saved = betsOnServer().getJSONObject(0)
        assertEquals(next, saved.getInt("issue"))
        waitText("投 ¥${saved.getDouble("total_bet").toInt()} → 待开奖")
        // The card lists each bet on its own line, with the text bets before the pick bet.
        assertTrue(texts().toString(), texts().any { "虎  各数10\n兔  各数10\n平特 鸡 05" in it })
    }

    @Test
    fun addBetDialogSavesForAPendingAndADrawnIssueAndRefusesIssue0() {
        // each save goes back to 每期 with the issue's card; issue 0 is refused in the dialog
        for ((issue, shown) in listOf("$next" to "投 ¥20 → 待开奖", "${next - 1}" to "投 ¥20 → 赢 ¥", "0" to "❌ 期号无效")) {
            tap("下单")
            waitText("第${next}期")
            press("📋 补单")
            settle()
            // The dialog's issue field is found by its prefilled value, next, and then its text is
            // replaced.
            nodes().first { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "$next" }
                .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(issue)); idle()
            enter("例如：\n平特鼠50\n特码马牛各20\n25 36 08各数30", "平特 鸡20")
            press("解析")
            waitText("📋 预览（共1注")
            press("✓ 确认保存")
            waitText(shown)
        }
        // Only two records exist, because issue 0 was never saved. Sorting keeps the check
        // independent of the order the server returns.
        assertEquals(listOf(next, next - 1), (0 until betsOnServer().length()).map { betsOnServer().getJSONObject(it).getInt("issue") }.sortedDescending())
    }

    @Test
    fun anEmptyBetTextIsRefused() {
        tap("下单")
        waitText("第${next}期")
        press("输入金额")
        press("确认")                                 // no amount yet: the confirm key does nothing
        // Null means no toast has been shown in this test yet.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        press("5"); press("确认")
        assertEquals("请先输入生肖或号码，再输入金额", ShadowToast.getTextOfLatestToast())
        assertFalse(texts().contains("保存下单"))
        assertEquals(0, betsOnServer().length())
    }

    @Test
    fun editingABetReplacesIt() {
        saveOnServer("虎兔 各数10")
        tap("统计"); tap("每期")
        waitText("第${next}期")
        press("第${next}期")                        // the header opens the card
        press("修改")
        assertTrue(texts().toString(), waitFor { settle(); texts().any { "虎 各数10" in it } && "输入投注" in texts() })
        enter("输入投注", "50")                         // the amount keypad saves at once; the server refuses 50
        press("输入金额")
        press("1"); press("0"); press("确认")
        assertTrue(waitFor { settle(); texts().none { it == "确认" || it == "查询中..." } })  // closes once the save answered
        // The refused save left the earlier record and its 2 bets unchanged.
        assertEquals(2, betsOnServer().getJSONObject(0).getJSONArray("bets").length())
        enter("输入投注", "平特 鸡20")
        waitText("📋 预览（共1注")
        press("保存下单")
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
        press("第${next}期")
        press("删除")
        waitText("确定删除第${next}期的全部注单？")
        press("确认删除")
        waitText("暂无战绩记录")
        assertEquals(0, betsOnServer().length())
    }

    @Test
    fun afterTheDrawTheBetShowsItsHitAndWin() {
        // 49 numbers at 1 each stake 49. The server pays 47, so the net is 47 - 49 = -2.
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
        // The totals repeat the previous test's numbers: 49 staked, 47 won, net -2, and one issue,
        // which is drawn.
        assertTrue(t.toString(), t.containsAll(listOf("¥49", "¥47", "-2", "1期（已开奖1 · 待开奖0）")))
    }

    @Test
    fun loggedOutTheTabOffersToLogIn() {
        waitText("暂无战绩记录")
        AuthManager.logout()                         // the session is dropped (as on HTTP 401)
        // The tab is opened again after logout before the login prompt is expected.
        press("首页"); press("战绩")
        waitText("登录后使用战绩功能")
        press("立即登录")
        assertTrue(texts().toString(), waitFor { "保存账号密码" in texts() })
    }
}
