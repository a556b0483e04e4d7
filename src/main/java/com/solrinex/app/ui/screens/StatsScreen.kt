/*
 * Renders the statistics tab: StatsScreen collects every module's flow from MainViewModel, starts
 * the loads when it first composes, and lays out one scrolling column of StatsSection blocks. Each
 * block is a title with a refresh action, an optional StatsLine summary and a list of
 * RecordCard-based cards. A card tap fills a single IssueDialog state that drives one dialog. The
 * combined zodiac, wave and segment block turns its lists into UnifiedStat chips whose taps open a
 * detail AlertDialog. When the jqs modules come without server stats, countStats derives hits,
 * misses, streaks and accuracy from their newest-first results, and a route module is scrolled to
 * using positions kept in a state map.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.solrinex.app.Constants
import com.solrinex.app.model.Jqs6Record
import com.solrinex.app.model.Jqs7Record
import com.solrinex.app.model.LaohuangliRecord
import com.solrinex.app.model.ModuleAccuracy
import com.solrinex.app.model.ModuleRecord
import com.solrinex.app.model.ModuleStats
import com.solrinex.app.model.SegmentStat
import com.solrinex.app.model.SqptGroup
import com.solrinex.app.model.UnifiedStat
import com.solrinex.app.model.ZodiacStat
import com.solrinex.app.ui.components.HitLabel
import com.solrinex.app.ui.components.SectionTitle
import com.solrinex.app.ui.theme.themedCardBackground
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedHitGreen
import com.solrinex.app.ui.theme.themedMissRed
import com.solrinex.app.ui.theme.themedTextDim
import com.solrinex.app.ui.theme.themedTextPrimary
import com.solrinex.app.viewmodel.MainViewModel
import com.solrinex.app.viewmodel.loadRemainingStatModules
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Records shown per module before "显示全部". */
private const val COLLAPSED_RECORDS = 10

/** What the current-issue dialog shows (CurrentIssueDialogContent's inputs). */
private data class IssueDialog(
    val title: String, val issue: Int, val zodiacs: List<String>, val numbers: List<Int>,
    val special: Int?, val drawZodiac: String?, val result: String?, val stats: ModuleAccuracy?
)

/**
 * The Stats tab (route stats?module={module}): one section per module with its records, hit/miss and
 * streaks, a refresh button and the current-issue dialog, then the zodiac, wave and segment statistics
 * with their detail dialog. With a module in the route the screen scrolls to that module's section.
 */
@Composable
fun StatsScreen(viewModel: MainViewModel, module: String?) {
    /**
     * statsData supplies each module's ModuleAccuracy, used both for a section's summary line and
     * for the issue dialog; the other flows carry the records, and null means that module has not
     * loaded yet.
     */
    val statsData by viewModel.statsData.collectAsState()
    val liuxiao by viewModel.liuxiaoData.collectAsState()
    val pingte by viewModel.pingteData.collectAsState()
    val szpt by viewModel.szptData.collectAsState()
    val sqbk by viewModel.sqbkData.collectAsState()
    val laohuangli by viewModel.laohuangliData.collectAsState()
    val ssPingte by viewModel.ssPingteData.collectAsState()
    val ssSqbk by viewModel.ssSqbkData.collectAsState()
    val ss24m by viewModel.ss24mData.collectAsState()
    val jqs7 by viewModel.jqs7Data.collectAsState()
    val jqs6 by viewModel.jqs6Data.collectAsState()
    val sqpt by viewModel.jqsSqptData.collectAsState()
    val zodiacStats by viewModel.zodiacStats.collectAsState()
    val waveStats by viewModel.waveStats.collectAsState()
    val segmentStats by viewModel.segmentStats.collectAsState()
    val refreshMessage by viewModel.refreshMessage.collectAsState()

    val textColor = themedTextPrimary()
    val dimColor = themedTextDim()
    val cardBg = themedCardBackground()
    val scrollState = rememberScrollState()
    /**
     * Maps a module key to a section's vertical position; the scroll effect looks it up with the
     * route's module, and a missing key just means no scroll happens.
     */
    val sectionOffsets = remember { mutableStateMapOf<String, Int>() }
    /**
     * Root y of the column's top, written by the column's onGloballyPositioned below.
     */
    var columnTop by remember { mutableIntStateOf(0) }
    /**
     * One nullable state drives the only issue dialog: null hides it, and tapping another card
     * replaces the content instead of stacking dialogs; showDetailDialog works the same way for
     * the chips.
     */
    val issueDialog = remember { mutableStateOf<IssueDialog?>(null) }
    val showDetailDialog = remember { mutableStateOf<UnifiedStat?>(null) }

    /**
     * Runs once when the screen enters composition and is cancelled when it leaves. loadStats runs
     * in a child coroutine so the rest do not wait for it; liuxiao is loaded only when the view
     * model holds none yet; loadRemainingStatModules receives this effect's scope, and
     * loadZodiacStats is called after it returns.
     */
    LaunchedEffect(Unit) {
        launch { viewModel.loadStats() }
        if (viewModel.liuxiaoData.value == null) launch { viewModel.loadLiuxiao() }
        viewModel.loadRemainingStatModules(this)
        viewModel.loadZodiacStats()
    }
    // Scroll to the route's module; again whenever another module's data arrives and moves it.
    val loaded = listOf(liuxiao, pingte, szpt, sqbk, laohuangli, ssPingte, ssSqbk, ss24m, jqs7, jqs6, sqpt,
        zodiacStats, waveStats, segmentStats).count { it != null }
    /**
     * loaded counts modules with non-null data (0 to 14), so this restarts each time another
     * module first arrives and pushes sections down; data replaced by newer non-null data does not
     * restart it. A restart cancels a pending delay or scroll.
     */
    LaunchedEffect(module, loaded) {
        if (module == null) return@LaunchedEffect
        // Gives the layout caused by the new data time to report positions before the offset is
        // read; if the key is still absent the effect ends, and a later load retries.
        delay(100)
        val y = sectionOffsets[module] ?: return@LaunchedEffect
        // Target = current scroll + y − columnTop, treating y as a root position like columnTop.
        // Example: scrolled 300, section at root y 900, column top 200 → scroll to 1000, which
        // brings the section to the column's top.
        animateStatsScroll(scrollState, scrollState.value + y - columnTop)
    }
    /**
     * Keyed on the message, so a new message cancels the previous countdown. Any message other
     * than the in-progress '正在刷新...' is cleared after 2 s; the in-progress one stays until the
     * view model replaces it.
     */
    LaunchedEffect(refreshMessage) {
        if (refreshMessage != null && refreshMessage != "正在刷新...") {
            delay(2000)
            ClearRefreshMessageLambda(viewModel)()
        }
    }

    /**
     * These overloads build an IssueDialog from a zodiac record (numbers empty) or a 24-number
     * record (zodiacs empty). A null or non-positive special and an empty drawZodiac both become
     * null. Example: special 0 with drawZodiac "" gives special = null and drawZodiac = null.
     */
    fun dialogOf(title: String, r: ModuleRecord, stats: ModuleAccuracy?) = IssueDialog(title, r.issue,
        r.zodiacs ?: emptyList(), emptyList(), r.special?.takeIf { it > 0 }, r.drawZodiac?.ifEmpty { null }, r.result, stats)
    fun dialogOf(title: String, r: LaohuangliRecord, stats: ModuleAccuracy?) = IssueDialog(title, r.issue,
        emptyList(), r.numbers ?: emptyList(), r.special?.takeIf { it > 0 }, r.drawZodiac?.ifEmpty { null }, r.result, stats)

    /**
     * onGloballyPositioned sits before verticalScroll, so columnTop marks the viewport's top and
     * does not move as the content scrolls; the horizontal padding lies inside the scroll.
     */
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { columnTop = it.positionInRoot().y.toInt() }
            .verticalScroll(scrollState)
            .padding(horizontal = 12.dp)
    ) {
        Text("📈 统计", color = themedGoldPrimary(), fontSize = 22.sp, fontWeight = FontWeight.Black,
            modifier = Modifier.padding(vertical = 8.dp))
        // The banner shows while refreshMessage is non-null; tapping it goes through the same
        // ClearRefreshMessageLambda call as the timed effect above.
        refreshMessage?.let {
            Surface(shape = RoundedCornerShape(8.dp), color = cardBg,
                modifier = Modifier.fillMaxWidth().clickable(onClick = ClearRefreshMessageLambda(viewModel))) {
                Text(it, color = textColor, fontSize = 13.sp, modifier = Modifier.padding(10.dp))
            }
        }

        // ── 老黄历 ──
        val liuxiaoShowAll = remember { mutableStateOf(false) }
        // Sections given a statsData entry get StatsSection's summary line; a null entry just
        // leaves that line out.
        StatsSection("📜 老黄历六肖", LiuxiaoSectionOffset(sectionOffsets), RefreshLiuxiaoLambda(viewModel), statsData?.liuxiao) {
            val records = liuxiao?.records ?: emptyList()
            // Expanded shows every record and collapsed the newest COLLAPSED_RECORDS. Example: 25
            // records show 10, then 25 after the toggle. The button appears only with more than 10
            // records. The show-all flags are remembered in this composition and reset when the
            // screen leaves it.
            records.take(if (liuxiaoShowAll.value) records.size else COLLAPSED_RECORDS).forEach { r ->
                RecordCard(r.issue, r.result, r.streak, r.streakType, drawnText(r.drawZodiac, r.special), cardBg, textColor, dimColor,
                    { issueDialog.value = dialogOf("老黄历六肖", r, statsData?.liuxiao) }) {
                    PickRows(r.zodiacs ?: emptyList(), "六肖", r.wuxiao, r.erxiao, r.ma7, r.ma5, r.ma3, r.drawZodiac ?: "", textColor, dimColor)
                }
            }
            if (records.size > COLLAPSED_RECORDS) TextButton(onClick = LiuxiaoShowAllToggle(liuxiaoShowAll)) {
                with(LiuxiaoToggleLabel(records, liuxiaoShowAll)) { ToggleLabel() }
            }
        }
        // Sections without a toggle always show at most COLLAPSED_RECORDS records.
        StatsSection("🎯 老黄历24码", LaohuangliSectionOffset(sectionOffsets), LaohuangliRefresh(viewModel), statsData?.laohuangli) {
            (laohuangli?.records ?: emptyList()).take(COLLAPSED_RECORDS).forEach { r ->
                NumbersRecordCard(r, "老黄历24码", cardBg, textColor, dimColor) { issueDialog.value = dialogOf("老黄历24码", r, statsData?.laohuangli) }
            }
        }
        val pingteShowAll = remember { mutableStateOf(false) }
        // ZodiacRecordCard's Boolean chooses the marked pick: true (平特, 四字) looks among all drawn
        // zodiacs, false (三肖, 四肖) uses only the special's zodiac.
        StatsSection("🎯 老黄历平特一肖", PingteOffsetLambda(sectionOffsets), RefreshPingteLambda(viewModel), statsData?.pingte) {
            val records = pingte?.records ?: emptyList()
            records.take(if (pingteShowAll.value) records.size else COLLAPSED_RECORDS).forEach { r ->
                ZodiacRecordCard(r, "平特", true, cardBg, textColor, dimColor) { issueDialog.value = dialogOf("老黄历平特一肖", r, statsData?.pingte) }
            }
            if (records.size > COLLAPSED_RECORDS) TextButton(onClick = PingteShowAllToggle(pingteShowAll)) {
                with(PingteToggleLabel(records, pingteShowAll)) { ToggleLabel() }
            }
        }
        StatsSection("🍀 老黄历四字平特", SzptOffsetLambda(sectionOffsets), RefreshSzptLambda(viewModel), statsData?.szpt) {
            (szpt?.records ?: emptyList()).take(COLLAPSED_RECORDS).forEach { r ->
                ZodiacRecordCard(r, "四字", true, cardBg, textColor, dimColor) { issueDialog.value = dialogOf("老黄历四字平特", r, statsData?.szpt) }
            }
        }
        val sqbkShowAll = remember { mutableStateOf(false) }
        StatsSection("🎯 老黄历三期必开", SqbkOffsetLambda(sectionOffsets), RefreshSqbkLambda(viewModel), statsData?.sqbk) {
            val records = sqbk?.records ?: emptyList()
            records.take(if (sqbkShowAll.value) records.size else COLLAPSED_RECORDS).forEach { r ->
                ZodiacRecordCard(r, "三肖", false, cardBg, textColor, dimColor) { issueDialog.value = dialogOf("老黄历三期必开", r, statsData?.sqbk) }
            }
            if (records.size > COLLAPSED_RECORDS) TextButton(onClick = SqbkShowAllToggle(sqbkShowAll)) {
                with(SqbkToggleLabel(records, sqbkShowAll)) { ToggleLabel() }
            }
        }

        // ── 金钱树 ──
        val jqs7Records = jqs7?.records ?: emptyList()
        // The jqs sections pass null stats to StatsSection and draw StatsLine themselves: the
        // server's stats when present, otherwise countStats over the records' results. Both
        // sources are copied field by field into Jqs7Stats, so j7 has one type either way.
        val j7 = jqs7?.stats?.let { Jqs7Stats(it.hits, it.misses, it.pending, it.accuracy, it.streak, it.streakType, it.maxHitStreak, it.maxMissStreak) }
            ?: countStats(jqs7Records.map { it.result }).let { Jqs7Stats(it.hits, it.misses, it.pending, it.accuracy, it.streak, it.streakType, it.maxHitStreak, it.maxMissStreak) }
        // null stats here, so StatsSection adds no second summary line.
        StatsSection("🍀 金钱树七肖7码", Jqs7SectionOffset(sectionOffsets), Jqs7Refresh(viewModel), null) {
            StatsLine(j7.accuracy, j7.hits, j7.misses, j7.streak, j7.streakType, j7.maxHitStreak, j7.maxMissStreak)
            jqs7Records.take(COLLAPSED_RECORDS).forEach { r -> Jqs7Card(r, cardBg, textColor, dimColor) { issueDialog.value = jqs7Dialog(r, statsData?.jqs7) } }
        }
        val jqs6Records = jqs6?.records ?: emptyList()
        val j6 = jqs6?.stats?.let { Jqs6Stats(it.hits, it.misses, it.pending, it.accuracy, it.streak, it.streakType, it.maxHitStreak, it.maxMissStreak) }
            ?: countStats(jqs6Records.map { it.result }).let { Jqs6Stats(it.hits, it.misses, it.pending, it.accuracy, it.streak, it.streakType, it.maxHitStreak, it.maxMissStreak) }
        val jqs6ShowAll = remember { mutableStateOf(false) }
        StatsSection("🍀 金钱树六肖12码", Jqs6SectionOffset(sectionOffsets), Jqs6Refresh(viewModel), null) {
            StatsLine(j6.accuracy, j6.hits, j6.misses, j6.streak, j6.streakType, j6.maxHitStreak, j6.maxMissStreak)
            jqs6Records.take(if (jqs6ShowAll.value) jqs6Records.size else COLLAPSED_RECORDS).forEach { r ->
                Jqs6Card(r, cardBg, textColor, dimColor) { issueDialog.value = jqs6Dialog(r, statsData?.jqs6) }
            }
            // jqs6 uses its own toggle and label helpers with the same more-than-10 rule.
            if (jqs6Records.size > COLLAPSED_RECORDS) TextButton(onClick = ToggleShowAllAction(jqs6ShowAll)) {
                with(ShowAllButtonText(jqs6Records, jqs6ShowAll)) { invoke() }
            }
        }
        StatsSection("🍀 金钱树三期平特", JqsSqptSectionOffset(sectionOffsets), JqsSqptRefresh(viewModel), null) {
            // Without server stats this counts over the groups' results; with no data at all
            // countStats gets an empty list and reports zeros, so StatsLine shows no current run.
            val s = sqpt?.stats ?: countStats(sqpt?.groups?.map { it.result } ?: emptyList())
            StatsLine(s.accuracy, s.hits, s.misses, s.streak, s.streakType, s.maxHitStreak, s.maxMissStreak)
            (sqpt?.groups ?: emptyList()).take(COLLAPSED_RECORDS).forEach { g ->
                SqptCard(g, cardBg, textColor, dimColor) { issueDialog.value = sqptDialog(g, statsData?.jqsSqpt) }
            }
        }

        // ── 神算子 ──
        StatsSection("🎯 神算子平特一肖", SsPingteSectionOffset(sectionOffsets), RefreshSsPingteLambda(viewModel), statsData?.ssPingte) {
            (ssPingte?.records ?: emptyList()).take(COLLAPSED_RECORDS).forEach { r ->
                ZodiacRecordCard(r, "平特", true, cardBg, textColor, dimColor) { issueDialog.value = dialogOf("神算子平特一肖", r, statsData?.ssPingte) }
            }
        }
        StatsSection("🎲 神算子计划四肖", SsSqbkOffsetLambda(sectionOffsets), RefreshSsSqbkLambda(viewModel), statsData?.ssSqbk) {
            (ssSqbk?.records ?: emptyList()).take(COLLAPSED_RECORDS).forEach { r ->
                ZodiacRecordCard(r, "四肖", false, cardBg, textColor, dimColor) { issueDialog.value = dialogOf("神算子计划四肖", r, statsData?.ssSqbk) }
            }
        }
        StatsSection("🎯 神算子24码", Ss24mOffsetLambda(sectionOffsets), RefreshSs24mLambda(viewModel), statsData?.ss24m) {
            (ss24m?.records ?: emptyList()).take(COLLAPSED_RECORDS).forEach { r ->
                NumbersRecordCard(r, "神算子24码", cardBg, textColor, dimColor) { issueDialog.value = dialogOf("神算子24码", r, statsData?.ss24m) }
            }
        }

        // ── 综合统计: zodiac, wave and segment share one anchor ──
        val unified = unifiedStats(zodiacStats?.special, "特码生肖") + unifiedStats(zodiacStats?.pingte, "平特生肖") +
            segmentUnified(waveStats, "波色") + segmentUnified(segmentStats, "号段")
        // The combined block has no ModuleAccuracy, so its stats are null; its refresh asks the
        // view model for the zodiac, wave and segment modules in that order.
        StatsSection("📊 综合统计", ZodiacWaveSegmentOffsetLambda(sectionOffsets), {
            viewModel.refreshModule("zodiac"); viewModel.refreshModule("wave"); viewModel.refreshModule("segment")
        }, null) {
            // groupBy keeps categories in first-seen order, so headings follow the concatenation
            // above: 特码生肖, 平特生肖, 波色, 号段. A category with no stats gets no heading.
            unified.groupBy { it.category }.forEach { (category, stats) ->
                Text(category, color = dimColor, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp, bottom = 4.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A chip tap stores its stat, which opens the detail dialog below the column.
                    stats.forEach { UnifiedStatCard(it, cardBg, dimColor) { s -> showDetailDialog.value = s } }
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }

    /**
     * The dialogs sit outside the scrolling column. Both the outside dismissal and the dialog's
     * own close action set the state back to null.
     */
    issueDialog.value?.let { d ->
        Dialog(onDismissRequest = { issueDialog.value = null }) {
            Surface(shape = RoundedCornerShape(16.dp), color = cardBg) {
                // The chip background passed in is the dim colour at 15% alpha, the same as
                // PickRows uses.
                CurrentIssueDialogContent(d.title, d.issue, d.zodiacs, d.numbers, d.special, d.drawZodiac, d.result, d.stats,
                    textColor, dimColor, dimColor.copy(alpha = 0.15f)) { issueDialog.value = null }
            }
        }
    }
    showDetailDialog.value?.let { UnifiedStatDetailDialog(it, showDetailDialog, textColor, dimColor, cardBg) }
}

/** One module: title with refresh, its accuracy line (when it has ModuleAccuracy stats), then its records. */
@Composable
private fun StatsSection(
    title: String,
    onPositioned: (LayoutCoordinates) -> Unit,
    onRefresh: () -> Unit,
    stats: ModuleAccuracy?,
    content: @Composable () -> Unit
) {
    // onGloballyPositioned comes before padding, so the coordinates span the whole section
    // including its bottom gap; it is called again after later layout passes, which lets stored
    // offsets follow sections above as they grow.
    Column(Modifier.fillMaxWidth().onGloballyPositioned(onPositioned).padding(bottom = 12.dp)) {
        SectionTitle(title, onRefresh)
        stats?.let {
            // ModuleAccuracy carries separate hit and miss streaks: a positive hitStreak wins,
            // otherwise the miss streak is shown. With both at zero the streak is 0 and StatsLine
            // leaves out the current-run part.
            val streakType = if (it.hitStreak > 0) "hit" else "miss"
            StatsLine(it.accuracy, it.hits, it.misses, if (it.hitStreak > 0) it.hitStreak else it.missStreak, streakType,
                it.maxHitStreak, it.maxMissStreak)
        }
        content()
    }
}

/**
 * Builds one summary line: accuracy to one decimal, the hit and miss counts, the current run when
 * positive, and the longest runs. Example: accuracy 66.666 with a miss streak of 4 → '准确率 66.7% …
 * · 连错4 …' in the miss colour; a miss run of 3, or a hit run of any length, stays dim.
 */
@Composable
private fun StatsLine(accuracy: Double, hits: Int, misses: Int, streak: Int, streakType: String, maxHit: Int, maxMiss: Int) {
    val current = if (streak <= 0) "" else if (streakType == "hit") " · 连准$streak" else " · 连错$streak"
    val color = if (streakType == "miss" && streak >= 4) themedMissRed() else themedTextDim()
    Text("准确率 ${String.format("%.1f%%", accuracy)} · 中$hits 错$misses$current · 最大连准$maxHit 最大连错$maxMiss",
        color = color, fontSize = 12.sp, modifier = Modifier.padding(bottom = 6.dp))
}

/** Counts a jqs module's results (newest first) when the server sends no stats. */
private fun countStats(results: List<String>): ModuleStats {
    // results are newest first, so the current streak is the run at the start of the judged list.
    val hits = results.count { it == "hit" }
    val misses = results.count { it == "miss" }
    // Only hit and miss are judged. Any other value is skipped for streaks and counted as pending
    // (size − hits − misses).
    val judged = results.filter { it == "hit" || it == "miss" }
    // With no judged results streakType is "" and streak is 0.
    val streakType = judged.firstOrNull() ?: ""
    val streak = judged.takeWhile { it == streakType }.size
    var maxHit = 0; var maxMiss = 0; var run = 0; var prev = ""
    // Example: [pending, hit, hit, miss, hit] → hits 3, misses 1, pending 1, streakType hit,
    // streak 2, maxHit 2, maxMiss 1, accuracy 75.0. prev starts empty, so the first judged result
    // always opens a run of 1.
    judged.forEach { r ->
        run = if (r == prev) run + 1 else 1; prev = r
        if (r == "hit") maxHit = maxOf(maxHit, run) else maxMiss = maxOf(maxMiss, run)
    }
    // With nothing judged, accuracy is 0.0 instead of a division by zero.
    val accuracy = if (hits + misses > 0) hits * 100.0 / (hits + misses) else 0.0
    return ModuleStats(hits, misses, results.size - hits - misses, accuracy, streak, streakType, maxHit, maxMiss)
}

/**
 * Returns empty when there is no positive special, and RecordCard then shows no drawn text.
 * Otherwise zodiac 鼠 with special 7 gives '开奖: 鼠 07', and a null zodiac leaves only the number.
 */
private fun drawnText(zodiac: String?, special: Int?): String =
    if (special == null || special <= 0) "" else "开奖: ${zodiac.orEmpty()} ${"%02d".format(special)}"

/** A record: issue, streak and hit/miss label in the header, the picks below, tap for the issue dialog. */
@Composable
private fun RecordCard(
    issue: Int, result: String?, streak: Int, streakType: String?, drawn: String,
    cardBg: Color, textColor: Color, dimColor: Color, onClick: () -> Unit, picks: @Composable () -> Unit
) {
    // clickable comes after padding, so the 3 dp gap between cards is not tappable.
    Surface(shape = RoundedCornerShape(10.dp), color = cardBg,
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).clickable(onClick = onClick)) {
        Column(Modifier.padding(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("第${issue}期", color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(8.dp))
                if (drawn.isNotEmpty()) Text(drawn, color = dimColor, fontSize = 12.sp)
                // The weighted spacer pushes the streak badge and the hit label to the right edge.
                Spacer(Modifier.weight(1f))
                // No badge for a pending issue or a zero streak. The jqs cards always pass 0, so
                // they never show one. Any type other than hit is shown as a miss run.
                if (streak > 0 && result != "pending") {
                    Text(if (streakType == "hit") "连准$streak" else "连错$streak",
                        color = if (streakType == "hit") themedHitGreen() else themedMissRed(), fontSize = 12.sp)
                    Spacer(Modifier.width(8.dp))
                }
                // Anything other than hit or miss, including pending and null, gives HitLabel
                // null.
                HitLabel(when (result) { "hit" -> true; "miss" -> false; else -> null })
            }
            picks()
        }
    }
}

/**
 * Places a small dim label above a FlowRow; the caller's content runs in the FlowRow scope, so its
 * chips wrap onto extra lines.
 */
@Composable
private fun LabeledFlow(label: String, dimColor: Color, content: @Composable FlowRowScope.() -> Unit) {
    Text(label, color = dimColor, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp, bottom = 2.dp))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp), content = content)
}

/** Zodiac picks and the number picks that go with them; empty kinds are left out. */
@Composable
private fun PickRows(
    zodiacs: List<String>, zodiacLabel: String, wuxiao: List<String>, erxiao: List<String>,
    ma7: List<Int>, ma5: List<Int>, ma3: List<Int>, drawnZ: String, textColor: Color, dimColor: Color
) {
    val chipBg = dimColor.copy(alpha = 0.15f)
    // Rows come in a fixed order: zodiac picks, the ma7 slot, 五肖, 五码, 二肖, 三码. Each row is skipped
    // when its list is empty, and drawnZ is handed to the zodiac rows only.
    if (zodiacs.isNotEmpty()) LabeledFlow(zodiacLabel, dimColor) { with(ZodiacChipRow(zodiacs, drawnZ, chipBg, textColor)) { invoke() } }
    // The ma7 slot's label comes from the list size, so Jqs6Card's ma12List in this slot gets a
    // label such as '12码'.
    if (ma7.isNotEmpty()) LabeledFlow("${ma7.size}码", dimColor) { with(MaNumberBallRow(ma7)) { invoke() } }
    if (wuxiao.isNotEmpty()) LabeledFlow("五肖", dimColor) { WuxiaoLabels(wuxiao, drawnZ, chipBg, textColor) }
    if (ma5.isNotEmpty()) LabeledFlow("五码", dimColor) { Ma5Balls(ma5) }
    if (erxiao.isNotEmpty()) LabeledFlow("二肖", dimColor) { ErxiaoLabels(erxiao, drawnZ, chipBg, textColor) }
    if (ma3.isNotEmpty()) LabeledFlow("三码", dimColor) { Ma3Balls(ma3) }
}

/** pingte, szpt, sqbk and the ss zodiac modules. A pingte kind is hit by any ball, so its pick among the balls is marked. */
@Composable
private fun ZodiacRecordCard(r: ModuleRecord, label: String, pingteKind: Boolean, cardBg: Color, textColor: Color, dimColor: Color, onClick: () -> Unit) {
    val zodiacs = r.zodiacs ?: emptyList()
    // For a pingte kind the marked pick is the first pick found among drawZodiacs. Example: picks
    // [A, B, C] with drawZodiacs holding C and B → B, so only one pick is marked. Other kinds mark
    // the special's drawZodiac. No match or a null value gives "".
    val drawnZ = if (pingteKind) zodiacs.firstOrNull { it in (r.drawZodiacs ?: emptyList()) } ?: "" else r.drawZodiac ?: ""
    RecordCard(r.issue, r.result, r.streak, r.streakType, drawnText(r.drawZodiac, r.special), cardBg, textColor, dimColor, onClick) {
        // phrases, when present, appears above the picks in the gold colour.
        if (!r.phrases.isNullOrEmpty()) Text(r.phrases, color = themedGoldPrimary(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Only the zodiac row shows, because every number list is empty and PickRows skips those
        // rows.
        PickRows(zodiacs, label, emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), drawnZ, textColor, dimColor)
    }
}

/** laohuangli and ss_24m: 24 numbers, the special among them marked. */
@Composable
private fun NumbersRecordCard(r: LaohuangliRecord, label: String, cardBg: Color, textColor: Color, dimColor: Color, onClick: () -> Unit) {
    RecordCard(r.issue, r.result, r.streak, r.streakType, drawnText(r.drawZodiac, r.special), cardBg, textColor, dimColor, onClick) {
        // Each number is two-digit and the one equal to special is bracketed. Example: [3, 17, 20]
        // with special 17 → '03 [17] 20'. A special absent from the list marks nothing.
        Text((r.numbers ?: emptyList()).joinToString(" ") { n -> if (n == r.special) "[%02d]".format(n) else "%02d".format(n) },
            color = textColor, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * Splits a string into single characters, one zodiac per character, so a three-character qixiao
 * becomes three chips.
 */
private fun String.zodiacChars(): List<String> = map { it.toString() }

@Composable
private fun Jqs7Card(r: Jqs7Record, cardBg: Color, textColor: Color, dimColor: Color, onClick: () -> Unit) {
    // Streak 0 with a null type means no streak badge; specialZodiac is both the drawn text's
    // zodiac and the pick to mark.
    RecordCard(r.issue, r.result, 0, null, drawnText(r.specialZodiac, r.specialNum), cardBg, textColor, dimColor, onClick) {
        PickRows(r.qixiao.zodiacChars(), "七肖", r.wuxiao.zodiacChars(), r.erxiao.zodiacChars(), r.ma7List, r.ma5List, r.ma3List,
            r.specialZodiac, textColor, dimColor)
    }
}

@Composable
private fun Jqs6Card(r: Jqs6Record, cardBg: Color, textColor: Color, dimColor: Color, onClick: () -> Unit) {
    RecordCard(r.issue, r.result, 0, null, drawnText(r.specialZodiac, r.specialNum), cardBg, textColor, dimColor, onClick) {
        // ma12List is passed in the ma7 slot to get the size-based label; judgeText, when
        // non-empty, follows the picks.
        PickRows(r.zodiacs.map { it.name }, "六肖", emptyList(), emptyList(), r.ma12List, emptyList(), emptyList(),
            r.specialZodiac, textColor, dimColor)
        if (r.judgeText.isNotEmpty()) Text(r.judgeText, color = dimColor, fontSize = 12.sp)
    }
}

@Composable
private fun SqptCard(g: SqptGroup, cardBg: Color, textColor: Color, dimColor: Color, onClick: () -> Unit) {
    // A group spans several issues: the header uses the first one (0 if none), and the drawn text
    // always starts with '推荐: ', so it always shows.
    RecordCard(g.issues.firstOrNull() ?: 0, g.result, 0, null, "推荐: ${g.recommendZodiac}", cardBg, textColor, dimColor, onClick) {
        // Example: issues [101, 102, 103] → '第101/102/103期', then each draw as zodiac plus a
        // two-digit number, '待开' while pending, and 00 when num is null.
        Text("第${g.issues.joinToString("/")}期  " + g.draws.joinToString("  ") { d ->
            if (d.isPending) "待开" else "${d.zodiac}${"%02d".format(d.num ?: 0)}"
        }, color = textColor, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * Follows dialogOf's rules: special only when positive, and an empty specialZodiac becomes null.
 * The zodiacs come from qixiao's characters and the numbers from ma7List.
 */
private fun jqs7Dialog(r: Jqs7Record, stats: ModuleAccuracy?) = IssueDialog("金钱树七肖7码", r.issue, r.qixiao.zodiacChars(),
    r.ma7List, r.specialNum?.takeIf { it > 0 }, r.specialZodiac.ifEmpty { null }, r.result, stats)

private fun jqs6Dialog(r: Jqs6Record, stats: ModuleAccuracy?) = IssueDialog("金钱树六肖12码", r.issue, r.zodiacs.map { it.name },
    r.ma12List, r.specialNum?.takeIf { it > 0 }, r.specialZodiac.ifEmpty { null }, r.result, stats)

/**
 * A group has no single special, so special is null. The recommended zodiac is passed as
 * drawZodiac only for a hit, and null otherwise.
 */
private fun sqptDialog(g: SqptGroup, stats: ModuleAccuracy?) = IssueDialog("金钱树三期平特", g.issues.firstOrNull() ?: 0,
    listOf(g.recommendZodiac), emptyList(), null, if (g.result == "hit") g.recommendZodiac else null, g.result, stats)

/**
 * A null list gives no chips. parseColor returns a signed Int, so toLong sign-extends it and the
 * mask keeps only the low 32 ARGB bits. Example: -65536 → 0xFFFFFFFFFFFF0000 → 0xFFFF0000, the
 * form Color(Long) reads. A label missing from ZODIAC_COLORS gets 0.
 */
private fun unifiedStats(list: List<ZodiacStat>?, category: String): List<UnifiedStat> = (list ?: emptyList()).map {
    UnifiedStat(it.label, category, it.currentStreak, it.currentType, it.maxHitStreak, it.maxMissStreak, it.alert,
        Constants.ZODIAC_COLORS[it.label]?.let { hex -> android.graphics.Color.parseColor(hex).toLong() and 0xFFFFFFFFL } ?: 0,
        it.lastHitIssue, it.hitCount, it.totalIssues)
}

/**
 * Colour comes from the segment id; any other id gets 0. Only eight arguments are passed, so the
 * later UnifiedStat fields take their constructor defaults.
 */
private fun segmentUnified(list: List<SegmentStat>?, category: String): List<UnifiedStat> = (list ?: emptyList()).map {
    val color = when (it.id) { "red" -> 0xFFFF4444L; "blue" -> 0xFF4488FFL; "green" -> 0xFF44BB44L; else -> 0L }
    UnifiedStat(it.label, category, it.currentStreak, it.currentType, it.maxHitStreak, it.maxMissStreak, it.alert, color)
}

/** A zodiac, wave or segment statistic: its label and current run; tap for the detail dialog. */
@Composable
private fun UnifiedStatCard(stat: UnifiedStat, cardBg: Color, dimColor: Color, onClick: (UnifiedStat) -> Unit = UnifiedStatCardLambda) {
    // A colour of 0 means none was found, so the theme gold is used.
    val labelColor = if (stat.color != 0L) Color(stat.color) else themedGoldPrimary()
    // An alert tints the chip red at 20% alpha and appends ⚠ to the run text.
    Surface(shape = RoundedCornerShape(8.dp), color = if (stat.alert) themedMissRed().copy(alpha = 0.2f) else cardBg,
        modifier = Modifier.clickable { onClick(stat) }) {
        Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stat.label, color = labelColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(streakLabel(stat) + if (stat.alert) " ⚠" else "", color = dimColor, fontSize = 11.sp)
        }
    }
}

/**
 * hit → 连开n, miss → 遗漏n; any other type, including an empty one, shows '-'. This is shared by the
 * chip and the detail dialog.
 */
private fun streakLabel(stat: UnifiedStat) = when (stat.currentType) {
    "hit" -> "连开${stat.currentStreak}"
    "miss" -> "遗漏${stat.currentStreak}"
    else -> "-"
}

@Composable
private fun UnifiedStatDetailDialog(stat: UnifiedStat, showDetailDialog: MutableState<UnifiedStat?>, textColor: Color, dimColor: Color, cardBg: Color) {
    // Outside taps and the close button both use the same helper built on showDetailDialog.
    AlertDialog(
        onDismissRequest = ClearDetailDialogLambda(showDetailDialog),
        title = { Text("${stat.category} · ${stat.label}", color = themedGoldPrimary(), fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("当前: ${streakLabel(stat)}", color = if (stat.alert) themedMissRed() else textColor)
                Text("最大连开: ${stat.maxHitStreak}", color = textColor)
                Text("最大遗漏: ${stat.maxMissStreak}", color = textColor)
                // The last hit shows only for a positive issue, and the count row only when
                // totalIssues is positive, which avoids a '0/0期' line.
                stat.lastHitIssue?.takeIf { it > 0 }?.let { Text("最近开出: 第${it}期", color = textColor) }
                if (stat.totalIssues > 0) Text("开出次数: ${stat.hitCount}/${stat.totalIssues}期", color = textColor)
                if (stat.alert) Text("⚠ 遗漏已达告警线", color = themedMissRed())
            }
        },
        confirmButton = { TextButton(onClick = ClearDetailDialogLambda(showDetailDialog)) { Text("关闭", color = dimColor) } },
        containerColor = cardBg
    )
}

/** A labelled value in the current-issue dialog's stats rows. */
@Composable
internal fun StatBox(label: String, value: String, color: Color) {
    // Places a large value over a small dim label, padded so that boxes placed side by side stay
    // apart.
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(horizontal = 6.dp)) {
        Text(value, color = color, fontSize = 20.sp, fontWeight = FontWeight.Black)
        Text(label, color = themedTextDim(), fontSize = 11.sp)
    }
}
