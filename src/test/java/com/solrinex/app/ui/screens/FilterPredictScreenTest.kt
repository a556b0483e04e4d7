package com.solrinex.app.ui.screens

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.solrinex.app.Constants
import com.solrinex.app.MainActivity
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.finish
import com.solrinex.app.host.ComposeScreen.idle
import com.solrinex.app.host.ComposeScreen.nodes
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.type
import com.solrinex.app.host.ComposeScreen.unfreeze
import com.solrinex.app.host.ComposeScreen.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import androidx.lifecycle.ViewModelProvider
import com.solrinex.app.viewmodel.MainViewModel
import stubs.DrawsServer

/** The filter tab (筛选) from MainActivity, logged in against the draws stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FilterPredictScreenTest {
    private lateinit var server: DrawsServer
    private lateinit var activity: ActivityController<MainActivity>
    /**
     * Evaluated once per test instance and used for every zodiac the tests compute.
     */
    private val lunarYear = Constants.getCurrentLunarYear()

    @Before
    fun start() {
        unfreeze()
        server = DrawsServer.start(0)
        Constants.BASE_URL = server.baseUrl()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // waitFor's default 10 s applies; on failure the message lists the texts on screen.
        assertTrue(texts().toString(), waitFor { "保存账号密码" in texts() })
        type("账号", "user"); type("密码", "user123"); click("登录")
        assertTrue(texts().toString(), waitFor { "筛选" in texts() })
        // the tab bar can show before the NavHost takes a tap: tap again until the tab opens
        assertTrue(texts().toString(), waitFor { click("筛选"); "🔍 号码筛选" in texts() })
    }

    @After
    fun stop() {
        finish(activity)
        server.stop()
    }

    /**
     * primaryClip!! fails when nothing has been copied; only the first item is read, as text.
     */
    private fun clipboard(): String = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)
        as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun tagsListTheMatchingNumbersAndCopyThem() {
        click("鼠"); click("牛"); click("红波"); click("单")
        // The expected set is worked out independently of the screen: numbers 1 to 49 whose zodiac
        // is one of the two chosen, whose wave colour code matches, and which are odd.
        val expected = (1..49).filter {
            Constants.getZodiacForNumber(it, lunarYear) in setOf("鼠", "牛") && Constants.getWaveColor(it) == "#FF4444" && it % 2 == 1
        }
        assertTrue(texts().toString(), "匹配 ${expected.size} 个号码" in texts())
        click("复制")
        assertEquals(expected.joinToString(","), clipboard())
        // With both extra tags on, no number matches; tapping 小双 again turns it off and leaves 大,
        // which keeps only the expected numbers of 25 and above.
        click("大"); click("小双")
        assertTrue(texts().toString(), "匹配 0 个号码" in texts())
        click("小双")
        click("复制")
        assertEquals(expected.filter { it >= 25 }.joinToString(","), clipboard())
    }

    /**
     * ViewModelProvider on the activity returns its activity-scoped instance, so every call sees
     * the same state.
     */
    private fun vm() = ViewModelProvider(activity.get())[MainViewModel::class.java]

    /** The kept numbers as shown (ball, zodiac pairs after the count), and the excluded line. */
    private fun shownPrediction(): Pair<List<Int>, String> {
        val t = texts()
        // Entries after the count line are skipped by two, then balls and zodiac names alternate
        // until some other text appears; only the integers are kept. For example, "候选号码（3个）", x,
        // "5", "鼠", "7", "鼠", "11", "牛" gives 5, 7, 11.
        val i = t.indexOfFirst { it.startsWith("候选号码") }
        val kept = t.drop(i + 2).takeWhile { it.toIntOrNull() != null || it in Constants.ZODIAC_CYCLE }
            .mapNotNull { it.toIntOrNull() }
        // An empty string when no excluded line is shown.
        return kept to (t.firstOrNull { it.startsWith("已排除") } ?: "")
    }

    @Test
    fun predictionHonoursBiasPeriodsRulesAndManualExcludes() {
        // The draw history must be loaded before a prediction has anything to work from.
        assertTrue(waitFor { vm().allDraws.value.isNotEmpty() })
        click("冷码"); click("+"); click("+")
        assertEquals(20, vm().excludePeriods.value)
        click("排除已开特数"); click("只选单数")
        click("开始预测")                       // empty manual-exclude field
        val (first, _) = shownPrediction()
        assertTrue(texts().toString(), first.isNotEmpty())
        // The field is found by its placeholder "1 2 3". The entry mixes two predicted numbers
        // with a word and 99; the assertions below expect the two numbers to be excluded all the
        // same.
        type("1 2 3", "${first[0]} x 99 ${first[1]}")   // bad entries are dropped, the numbers still count
        click("开始预测")
        val (kept, excluded) = shownPrediction()
        assertTrue(texts().toString(), "候选号码（${kept.size}个）" in texts())
        // The special numbers of the first 20 draws in allDraws, matching the excludePeriods value
        // of 20 set above.
        val specials = vm().allDraws.value.take(20).map { it.special }
        assertTrue(kept.all { it % 2 == 1 && it !in specials && it != first[0] && it != first[1] })
        assertTrue(excluded, excluded.split(" ").containsAll(listOf("${first[0]}", "${first[1]}")))
        val zodiacs = kept.map { getZodiacIndex(it, lunarYear) }
        assertEquals(zodiacs.sorted(), zodiacs)           // grouped by zodiac
        // The kept numbers may span at most six zodiac groups.
        assertTrue(zodiacs.distinct().size <= 6)
        click("复制")
        // The copied text holds the kept numbers sorted and joined by spaces.
        assertEquals(kept.sorted().joinToString(" "), clipboard())
    }

    private fun get(path: String) = org.json.JSONObject(java.net.URL(server.baseUrl() + path).readText())

    private fun clickDescription(d: String) {
        // Icon buttons are found by content description; first() throws when none matches.
        nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(d) == true }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun aiSectionShowsPredictionAccuracyAndHistory() {
        val p = get("/api/ai-predict").getJSONObject("data")
        val a = get("/api/ai-predict/accuracy").getJSONObject("data")
        val h = get("/api/ai-predict/history?limit=10").getJSONArray("data")
        val nums = (0 until p.getJSONArray("numbers").length()).map { p.getJSONArray("numbers").getInt(it) }
        assertTrue(texts().toString(), waitFor { "第${p.getInt("issue")}期" in texts() && "显示全部(${h.length()}期)" in texts() })
        // The accuracy is formatted to one decimal: accuracy 62.5, hits 5 and total 8 give "准确率
        // 62.5% (5/8)".
        assertTrue(texts().toString(), "准确率 ${"%.1f".format(a.getDouble("accuracy"))}% (${a.getInt("hits")}/${a.getInt("total")})" in texts())
        click("复制")
        // Numbers are padded to two digits, so 7 is copied as "07".
        assertEquals(nums.joinToString(" ") { it.toString().padStart(2, '0') }, clipboard())
        click("显示全部(${h.length()}期)")
        val issues = (0 until h.length()).map { h.getJSONObject(it).getInt("issue") }
        assertTrue(texts().toString(), "收起" in texts() && issues.all { "第${it}期" in texts() })
        // The hit mark is expected only when some history entry has the result "hit".
        if ((0 until h.length()).any { h.getJSONObject(it).getString("result") == "hit" }) assertTrue("✅ 准" in texts())
        // Tapping an issue opens its detail and copies its numbers, which the last assertion
        // checks against the first history entry.
        click("第${issues[0]}期")
        assertTrue(texts().toString(), waitFor { "第${issues[0]}期 AI预测" in texts() })
        val first = h.getJSONObject(0).getJSONArray("numbers")
        assertEquals((0 until first.length()).joinToString(" ") { first.getInt(it).toString().padStart(2, '0') }, clipboard())
    }

    @Test
    fun drawHistoryPagesByYearAndFindsIssues() {
        val lastYear = java.time.LocalDate.now().year - 1
        val days = java.time.Year.of(lastYear).length()
        click("${lastYear}年")
        // Ten draws per page and (days + 9) / 10 pages, so 365 or 366 days give 37 pages. The
        // newest issue, numbered days, heads page 1, and page 2 starts ten issues lower.
        assertTrue(texts().toString(), waitFor { "1/${(days + 9) / 10}" in texts() && "第${days}期" in texts() })
        click("下一页 ›")
        assertTrue(texts().toString(), "2/${(days + 9) / 10}" in texts() && "第${days - 10}期" in texts())
        // A short issue number is read within last year: "100" finds the draw dated on day 100.
        type("期号", "100")
        clickDescription("查询")
        assertTrue(texts().toString(), waitFor { java.time.LocalDate.ofYearDay(lastYear, 100).toString() in texts() })
        // A found issue replaces the list, so the newest issue is no longer shown.
        assertTrue("第${days}期" !in texts())
        // The full form is the year followed by three digits; 050 gives day 50.
        type("期号", "${lastYear}050")
        clickDescription("查询")
        assertTrue(texts().toString(), waitFor { java.time.LocalDate.ofYearDay(lastYear, 50).toString() in texts() })
        // 999 exceeds the days of any year, so the not-found message echoes the input.
        type("期号", "${lastYear}999")
        clickDescription("查询")
        assertTrue(texts().toString(), waitFor { "未找到第${lastYear}999期" in texts() })
        clickDescription("清除")
        // Clearing the query brings back the paged list.
        assertTrue(texts().toString(), "第${days}期" in texts())
        type("期号", "十二")
        // Non-numeric input also ends in the not-found message, with the text as typed.
        clickDescription("查询")
        assertTrue(texts().toString(), waitFor { "未找到第十二期" in texts() })
    }
}
