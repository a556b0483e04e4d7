/*
 * Checks the Stats tab, logged in as vip, against the module endpoints of a fresh DrawsServer. For
 * each module section, the records, result labels, streaks and accuracy line must equal what the
 * matching endpoint returns. section slices the flat texts() list between one title and the next
 * in titles. loaded waits until every prediction section shows an issue and the combined
 * statistics have drawn. Dialog contents are read from the topmost root, and scroll position is
 * read with positionInRoot after a forced layout.
 */
package com.solrinex.app.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.solrinex.app.Constants
import com.solrinex.app.MainActivity
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.finish
import com.solrinex.app.host.ComposeScreen.idle
import com.solrinex.app.host.ComposeScreen.nodes
import com.solrinex.app.host.ComposeScreen.roots
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.unfreeze
import com.solrinex.app.host.ComposeScreen.waitFor
import com.solrinex.app.ui.theme.AuthManager
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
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
import stubs.DrawsServer
import java.net.URL

/** The Stats tab (MainActivity, logged in as vip) against the draws stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StatsScreenTest {
    private lateinit var server: DrawsServer
    private lateinit var activity: ActivityController<MainActivity>
    /**
     * The titles follow the on-screen order. section relies on that order to find where each
     * section ends, and the last title has no issue rows.
     */
    private val titles = listOf("📜 老黄历六肖", "🎯 老黄历24码", "🎯 老黄历平特一肖", "🍀 老黄历四字平特", "🎯 老黄历三期必开",
        "🍀 金钱树七肖7码", "🍀 金钱树六肖12码", "🍀 金钱树三期平特", "🎯 神算子平特一肖", "🎲 神算子计划四肖", "🎯 神算子24码", "📊 综合统计")
    /**
     * matches() needs the whole text to be "第<digits>期", so longer card texts are not counted.
     */
    private val issueText = Regex("第\\d+期")
    private val labels = setOf("✅ 中", "❌ 错", "⏳ 待")

    @Before
    fun start() {
        unfreeze()
        server = DrawsServer.start(0)
        Constants.BASE_URL = server.baseUrl()
        AuthManager.init(RuntimeEnvironment.getApplication())
        runBlocking { AuthManager.loginAuth("vip", "vip123") }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(texts().toString(), waitFor { "统计" in texts() })
    }

    @After
    fun stop() {
        finish(activity)
        server.stop()
    }

    /**
     * Fetched straight from the server, without ApiClient or a token, to get the data the screen
     * should show.
     */
    private fun api(path: String) = JSONObject(URL(server.baseUrl() + path).readText())

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    /** The texts of one section: from its title to the next one. */
    private fun section(title: String): List<String> {
        val t = texts()
        val from = t.indexOf(title)
        // The section ends at the next title if that title comes after it, else at the end of the
        // list. For the last title, getOrNull gives null and to becomes t.size.
        val to = titles.getOrNull(titles.indexOf(title) + 1)?.let { t.indexOf(it) }?.takeIf { it > from } ?: t.size
        return if (from < 0) emptyList() else t.subList(from, to)
    }

    /**
     * dropLast leaves out 综合统计, which shows no issues. Its readiness is checked instead by three
     * of its texts and by the first section's accuracy line.
     */
    private fun loaded() = titles.dropLast(1).all { title -> section(title).any { issueText.matches(it) } } &&
        section(titles[0]).any { it.startsWith("准确率") } && texts().containsAll(listOf("平特生肖", "红波", "01-10"))

    private fun openStats() {
        click("统计")
        // The wait allows 20 s because eleven modules load; on failure, the first 40 texts are
        // reported.
        assertTrue(texts().take(40).toString(), waitFor(20_000) { loaded() })
    }

    /** Clicks the liuxiao record card of this issue. */
    private fun clickRecord(issue: Int) {
        val card = nodes().first { n -> n.config.contains(SemanticsActions.OnClick) &&
            n.config.getOrNull(SemanticsProperties.Text)?.map { it.text }?.containsAll(listOf("第${issue}期", "六肖")) == true }
        card.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /**
     * Any result other than hit or miss shows as pending.
     */
    private fun resultLabel(r: JSONObject) = when (r.getString("result")) { "hit" -> "✅ 中"; "miss" -> "❌ 错"; else -> "⏳ 待" }

    /** The texts of the topmost window (the open dialog). */
    private fun dialogTexts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
            n.children.forEach { walk(it) }
        }
        // The last root is the newest window, the open dialog. Its unmerged tree yields each text
        // separately.
        walk(roots().last().semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /** Scrolls the first scrollable list (home's) a bit further down; false, to go on waiting. */
    private fun scrollDown(): Boolean {
        // Scrolls 300 px down; returning false lets waitFor poll and scroll again.
        nodes().first { it.config.contains(SemanticsActions.ScrollBy) }.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 300f)
        return false
    }

    /** Root y of the node showing just [text]; a scroll is placed at the next draw, which Robolectric skips, so lay out first. */
    private fun y(text: String): Float {
        // Without this layout pass, positionInRoot would still report the position before the
        // scroll.
        roots().forEach { it.measureAndLayoutForTest() }
        return nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } == listOf(text) }.positionInRoot.y
    }

    @Test
    fun aHomeCardOpensTheStatsTabScrolledToItsModule() {
        // scroll the home list down to the card, then tap it
        assertTrue(texts().toString(), waitFor { "🎯 神算子平特一肖" in texts() || scrollDown() })
        click("🎯 神算子平特一肖")
        assertTrue(waitFor(20_000) { loaded() })
        assertTrue(waitFor { y("🎯 神算子平特一肖") in 0f..400f })
        // The target section sits within the top 400 px, and the first section lies above the top
        // edge, which shows the list scrolled rather than starting at its top.
        assertTrue(y("📜 老黄历六肖") < 0f)
    }

    @Test
    fun everyModuleShowsItsRecordsWithHitMissAndStreaks() {
        openStats()
        val stats = api("/api/stats").getJSONObject("data")
        // The paths follow the order of titles, so index i pairs each endpoint with its section.
        val modules = listOf("liuxiao", "laohuangli", "pingte", "szpt", "sqbk", "jqs/7xiao", "jqs/6xiao12", "jqs/sqpt", "ss_pingte", "ss_sqbk", "ss_24m")
        modules.forEachIndexed { i, m ->
            val json = api("/api/$m")
            val jqs = m.startsWith("jqs")
            // jqs endpoints return the records as a bare array under data; the others nest them
            // under records. Only ten records are compared, the number the folded list shows.
            val records = (if (jqs) json.getJSONArray("data") else json.getJSONObject("data").getJSONArray("records")).objects().take(10)
            val shown = section(titles[i])
            assertEquals(m, records.map(::resultLabel), shown.filter { it in labels })
            // jqs/sqpt rows show their recommendation rather than an issue number.
            if (m == "jqs/sqpt") {
                assertEquals(m, records.map { "推荐: ${it.getString("recommend_zodiac")}" }, shown.filter { it.startsWith("推荐: ") })
            } else {
                assertEquals(m, records.map { "第${it.getInt("issue")}期" }, shown.filter { issueText.matches(it) })
            }
            if (!jqs) {
                // Pending records and zero streaks show no streak; a hit record with streak 3, for
                // example, shows "连准3".
                val streaks = records.filter { it.getString("result") != "pending" && it.getInt("streak") > 0 }
                    .map { (if (it.getString("streak_type") == "hit") "连准" else "连错") + it.getInt("streak") }
                assertEquals(m, streaks, shown.filter { Regex("连[准错]\\d+").matches(it) })
            }
            // jqs endpoints carry their own stats; the rest come from /api/stats under the
            // module's key.
            val s = if (jqs) json.getJSONObject("stats") else stats.getJSONObject(m)
            val line = shown.first { it.startsWith("准确率") }
            assertTrue("$m: $line", line.contains("中${s.getInt("hits")} 错${s.getInt("misses")}") &&
                line.contains("最大连准${s.getInt("max_hit_streak")} 最大连错${s.getInt("max_miss_streak")}"))
        }
    }

    @Test
    fun showAllListsEveryRecordAndFoldsBack() {
        openStats()
        val total = api("/api/liuxiao").getJSONObject("data").getJSONArray("records").length()
        assertEquals(10, section(titles[0]).count { issueText.matches(it) })
        click("显示全部 (${total}期)")
        // Showing all lists every record; folding back returns the section to ten.
        assertTrue(waitFor { section(titles[0]).count { issueText.matches(it) } == total })
        click("收起")
        assertTrue(waitFor { section(titles[0]).count { issueText.matches(it) } == 10 })
    }

    @Test
    fun refreshLoadsTheModuleAgain() {
        openStats()
        val before = section(titles[0]).first { issueText.matches(it) }
        server.drawNext()
        // After drawNext, liuxiao's first record is the newly drawn issue.
        val newest = "第${api("/api/liuxiao").getJSONObject("data").getJSONArray("records").getJSONObject(0).getInt("issue")}期"
        click("🔄 刷新")  // the first section's (liuxiao)
        assertTrue(texts().take(8).toString(), waitFor { "刷新完成" in texts() && section(titles[0]).first { issueText.matches(it) } == newest })
        // Only the first section was refreshed: the second still shows the issue it showed before.
        assertTrue(before != newest && section(titles[1]).first { issueText.matches(it) } == before)
        assertTrue(waitFor { "刷新完成" !in texts() })
    }

    @Test
    fun theIssueDialogShowsThePicksTheResultAndTheAccuracy() {
        openStats()
        val records = api("/api/liuxiao").getJSONObject("data").getJSONArray("records").objects()
        val s = api("/api/stats").getJSONObject("data").getJSONObject("liuxiao")
        clickRecord(records[0].getInt("issue"))
        val current = dialogTexts()
        val picks = records[0].getJSONArray("zodiacs").let { z -> (0 until z.length()).map { z.getString(it) } }
        assertTrue(current.toString(), current.containsAll(listOf("老黄历六肖", "推荐生肖", "统计数据", "准确率", "命中/总数") + picks) &&
            current.containsAll(listOf(String.format("%.1f%%", s.getDouble("accuracy")), "${s.getInt("hits")}/${s.getInt("hits") + s.getInt("misses")}")))
        click("✕")
        // The second record is taken as already drawn: its banner, drawn zodiac, special number
        // and that number's wuxing must appear.
        val judged = records[1]
        val special = judged.getInt("special")
        clickRecord(judged.getInt("issue"))
        val banner = if (judged.getString("result") == "hit") "✅ 准" else "❌ 错"
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(listOf(banner, "${judged.getString("draw_zodiac")} $special", Constants.getWuxing(special))))
    }

    @Test
    fun zodiacWaveAndSegmentStatsShowTheirDetailDialog() {
        openStats()
        val red = api("/api/wave-stats").getJSONArray("data").objects().first { it.getString("id") == "red" }
        // A current hit run shows as "连开N", otherwise as "遗漏N".
        val streak = (if (red.getString("current_type") == "hit") "连开" else "遗漏") + red.getInt("current_streak")
        assertTrue(section("📊 综合统计").containsAll(listOf("特码生肖", "平特生肖", "波色", "号段", "红波", streak)))
        click("红波")
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(listOf("波色 · 红波", "当前: $streak",
            "最大连开: ${red.getInt("max_hit_streak")}", "最大遗漏: ${red.getInt("max_miss_streak")}")))
        click("关闭")
        assertTrue(waitFor { "波色 · 红波" !in texts() })
        // a zodiac's card (its texts: the zodiac and its run) also shows how often it came out
        val rat = api("/api/zodiac-stats").getJSONObject("data").getJSONArray("special").objects().first { it.getString("label") == "鼠" }
        // The run text gains " ⚠" when the entry is flagged alert.
        val ratRun = (if (rat.getString("current_type") == "hit") "连开" else "遗漏") + rat.getInt("current_streak") + if (rat.getBoolean("alert")) " ⚠" else ""
        val card = nodes().first { n -> n.config.contains(SemanticsActions.OnClick) &&
            n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } == listOf("鼠", ratRun) }
        card.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(listOf("特码生肖 · 鼠", "开出次数: ${rat.getInt("hit_count")}/${rat.getInt("total_issues")}期")))
    }
}
