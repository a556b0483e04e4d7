/*
 * Logs into the real app against a DrawsServer and checks the home tab against figures read from
 * the same server over HTTP, so the expectations follow whatever data the server holds. start()
 * leaves AuthManager logged out. openApp() builds MainActivity, logs in and waits for home. get()
 * queries the server directly, and nextIssue() derives the coming issue from the latest draw. Some
 * tests also drive AuthManager, ApiClient or the activity's MainViewModel directly, to set up
 * bets, approvals or live polling. The tall w400dp-h2600dp screen lets lazily laid out lists show
 * more rows without scrolling.
 */
package com.solrinex.app

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.finish
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.type
import com.solrinex.app.host.ComposeScreen.unfreeze
import com.solrinex.app.host.ComposeScreen.waitFor
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.MainViewModel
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
import stubs.DrawsServer
import java.net.URL
import java.time.LocalDate

/** The home tab, the draw bar, live/simulated draws and the approvals popup against the draws stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2600dp")
class HomeTabTest {
    private lateinit var server: DrawsServer
    private lateinit var controller: ActivityController<out ComponentActivity>
    /**
     * Read through the controller on each use, so it always gives the activity of the latest
     * openApp.
     */
    private val activity get() = controller.get()

    @Before
    fun start() {
        server = DrawsServer.start(0, 600)
        Constants.BASE_URL = server.baseUrl()
        val app = RuntimeEnvironment.getApplication()
        AuthManager.init(app)
        // AuthManager lives on between tests. Calling init and then logout makes every test start
        // from the login screen with no session carried over.
        AuthManager.logout()
        unfreeze()
    }

    @After
    fun stop() {
        // A test can fail before openApp has built an activity, which leaves controller unset.
        if (::controller.isInitialized) finish(controller)
        server.stop()
    }

    private fun openApp(account: String, password: String) {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(waitFor { "保存账号密码" in texts() })
        type("账号", account)
        type("密码", password)
        click("登录")
        assertTrue(texts().toString(), waitFor { "📊 数据总览" in texts() })
    }

    /**
     * Returns the MainViewModel held in the activity's ViewModelStore, the same instance on every
     * call.
     */
    private fun viewModel() = ViewModelProvider(activity)[MainViewModel::class.java]

    /**
     * Sends a plain GET to the server and parses the body as a JSON object; the tests use it to
     * read the figures the screen should show.
     */
    private fun get(path: String) = JSONObject(URL(server.baseUrl() + path).readText())

    /** The issue (day of the year) of the draw after the latest one. */
    private fun nextIssue() =
        LocalDate.parse(get("/api/latest").getJSONArray("data").getJSONObject(0).getString("date")).plusDays(1).dayOfYear

    @Test
    fun homeListsTheVisibleModulesWithTheServersFigures() {
        openApp("user", "user123")
        // The liuxiao figures render as 中hits / 错misses (共total期). For example, hits 12, misses 8
        // and total 20 give 中12 / 错8 (共20期).
        val liuxiao = get("/api/stats").getJSONObject("data").getJSONObject("liuxiao")
        val figures = "中${liuxiao.getInt("hits")} / 错${liuxiao.getInt("misses")} (共${liuxiao.getInt("total")}期)"
        // Waits until the figures, the 200 draw count and the absence of the 神算子系列 heading all
        // hold at once.
        assertTrue(texts().toString(), waitFor { figures in texts() && "200" in texts() && "🔮 神算子系列" !in texts() })
        // Accuracy is shown with one decimal, so 66.67 must appear as 准确率 66.7%.
        assertTrue(texts().contains("准确率 %.1f%%".format(liuxiao.getDouble("accuracy"))))
        // role "user": liuxiao, pingte, laohuangli and unified stats; the jqs series is always shown
        assertTrue(texts().containsAll(listOf("📜 老黄历六肖", "🎯 老黄历平特一肖", "🎯 老黄历24码", "📊 综合统计", "🍀 金钱树七肖7码")))
        assertFalse(texts().contains("🍀 老黄历四字平特"))
        assertFalse(texts().contains("🔮 神算子系列"))
        // hottest and coldest special zodiac over the 200 draws
        val draws = get("/api/draws?limit=200").getJSONArray("data")
        // Counts how often each zodiac is the special across the same 200 draws the screen uses.
        val counts = (0 until draws.length()).groupingBy { draws.getJSONObject(it).getString("zodiac") }.eachCount()
        // Each zodiac value sits directly before its label. The part before ( drops the count, so
        // a value such as 马(25次) gives 马.
        val hot = texts()[texts().indexOf("最热生肖") - 1].substringBefore('(')
        val cold = texts()[texts().indexOf("最冷生肖") - 1].substringBefore('(')
        assertTrue(texts().contains("$hot(${counts.values.max()}次)") && texts().contains("$cold(${counts.values.min()}次)"))
        // Compares counts rather than names, so zodiacs tied on the highest or lowest count still
        // pass.
        assertEquals(counts.values.max() to counts.values.min(), counts[hot] to counts[cold])
    }

    @Test
    fun drawBarShowsTheLatestDrawAndACountdown() {
        openApp("user", "user123")
        val latest = get("/api/latest").getJSONArray("data").getJSONObject(0)
        val header = "第${latest.getInt("issue")}期 ${latest.getString("date")} 特肖 ${latest.getString("zodiac")}"
        assertTrue(texts().toString(), waitFor { header in texts() })
        // The balls lie between the header and the + text. Only entries that start with a digit
        // are kept, which skips any labels among them.
        val balls = texts().subList(texts().indexOf(header) + 1, texts().indexOf("+"))
        // Each of the latest draw's first six numbers is padded to two digits, so 7 must show as
        // 07.
        assertEquals((0 until 6).map { "%02d".format(latest.getJSONArray("numbers").getInt(it)) }, balls.filter { it[0].isDigit() })
        // Only the HH:MM:SS shape is checked, because the countdown changes every second.
        assertTrue(texts().any { Regex("距下期 \\d\\d:\\d\\d:\\d\\d").matches(it) })
    }

    @Test
    fun simulatedDrawFillsTheOverlayBallByBallThenTheBarShowsIt() {
        openApp("admin", "admin123")
        // The admin login opens the approvals popup, which has to be put aside before the tabs can
        // be used.
        assertTrue(waitFor { "稍后处理" in texts() })
        click("稍后处理")
        val next = nextIssue()
        click("设置")
        click("开发者选项")
        click("开始模拟开奖")
        type("期号 (如 1234)", next.toString())
        click("开始")
        assertTrue(texts().toString(), waitFor { "🎰 开奖直播" in texts() })
        val missing = mutableListOf<Int>()
        // Polls for up to 15 s. Each poll that finds the overlay up records how many ? balls are
        // still hidden, and let turns the add into false so the wait goes on. The wait ends once
        // the overlay closes.
        waitFor(15_000) {
            val t = texts()
            if ("🎰 开奖直播" in t) missing.add(t.count { it == "?" }).let { false } else true
        }
        val seen = missing.distinct()
        // Needs at least three distinct counts, strictly falling and ending at 0. Samples 7, 7, 5,
        // 2, 0 give 7, 5, 2, 0 and pass; a jump from 7 straight to 0 gives only two values and
        // fails.
        assertTrue(seen.toString(), seen.size >= 3 && seen == seen.sortedDescending() && seen.last() == 0)
        click("首页")
        // After the overlay, the bar must show the header of the simulated issue.
        assertTrue(texts().toString(), waitFor { texts().any { it.startsWith("第${next}期 ") } })
    }

    @Test
    fun adminApprovesAPendingRegistrationAndThatUserCanLogIn() {
        // runCatching keeps the refusal as a failed Result, and its message carries the server's
        // reason.
        val refused = runCatching { runBlocking { AuthManager.loginAuth("pending", "pending123") } }
        assertEquals("账号待管理员审核", refused.exceptionOrNull()?.message)
        openApp("admin", "admin123")
        assertTrue(texts().toString(), waitFor { "注册审批 (1)" in texts() })
        assertTrue(texts().containsAll(listOf("待审核用户", "用户名: pending")))
        click("批准注册")
        // the last pending one handled: the dialog closes
        assertTrue(texts().toString(), waitFor { "注册审批 (1)" !in texts() })
        // Retried until the approval has reached the server. The successful login also replaces
        // the session, which is why the username becomes pending.
        assertTrue(waitFor { runCatching { runBlocking { AuthManager.loginAuth("pending", "pending123") } }.isSuccess })
        assertEquals("pending", AuthManager.username)
    }

    @Test
    fun profitPopupShowsTheResultOfTheUsersBets() {
        openApp("user", "user123")
        val next = nextIssue()
        runBlocking {
            // Saves a bet for the coming issue with the user's token: two zodiacs at 20 each,
            // which is why the popup must read 投 ¥40.
            ApiClient.postAuthRaw("/api/bets/save", AuthManager.token!!, JSONObject().put("issue", next).put("text", "平特 鼠牛各20"))
        }
        // the live draw, started as the draw bar starts it at 21:33:40; the popup follows its overlay
        server.startDraw()
        // Called on the activity's own view model rather than waiting for the scheduled start.
        viewModel().startHomeLivePolling()
        assertTrue(texts().toString(), waitFor { "🎰 开奖直播" in texts() })
        // Allows up to 30 s, since the whole draw plays out before the popup appears.
        assertTrue(texts().toString(), waitFor(30_000) { "第${next}期 战绩" in texts() })
        assertTrue(texts().any { it.startsWith("投 ¥40 → 赢 ¥") })
        click("知道了")
        assertFalse(texts().contains("第${next}期 战绩"))
    }

    @Test
    fun tappingAModuleCardOpensItsStatsModuleAndTheHomeTabGoesBack() {
        openApp("user", "user123")
        val lhl = get("/api/stats").getJSONObject("data").getJSONObject("laohuangli")
        assertTrue(texts().toString(), waitFor { "中${lhl.getInt("hits")} / 错${lhl.getInt("misses")} (共${lhl.getInt("total")}期)" in texts() })
        click("🎯 老黄历24码")
        // navControllerRef exposes the app's NavController, so the test reads the route template
        // and its module argument directly.
        val entry = MainActivity.navControllerRef!!.currentBackStackEntry!!
        assertEquals("stats?module={module}", entry.destination.route)
        assertEquals("laohuangli", entry.arguments?.getString("module"))
        // the 首页 tab goes home from the card's page, also by way of another tab
        click("首页")
        assertEquals("home", MainActivity.navControllerRef!!.currentDestination!!.route)
        click("🎯 老黄历24码")
        click("设置")
        click("首页")
        // Going home by way of 设置 must still land on the home route, not on the card's page.
        assertEquals("home", MainActivity.navControllerRef!!.currentDestination!!.route)
    }
}
