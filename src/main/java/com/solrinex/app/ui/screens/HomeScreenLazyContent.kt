/*
 * Builds the home screen's lazy list as a function on LazyListScope. It adds a fixed order of
 * keyed items: an optional error row, the title and stats row, then series headers, each followed
 * by its module cards, and finally the draw history and chat entries. Each item reads the Compose
 * State it was given inside its own lambda, so a change to one toggle or data source recomposes
 * only the items that read it. jqsSnapshot turns either the server's stats or a list of per-draw
 * results into the SnapshotStats a card shows.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.solrinex.app.model.Draw
import com.solrinex.app.model.Jqs6Data
import com.solrinex.app.model.Jqs7Data
import com.solrinex.app.model.ModuleStats
import com.solrinex.app.model.StatsData
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedHitGreen
import com.solrinex.app.ui.theme.themedWaveGreen
import com.solrinex.app.viewmodel.MainViewModel

/**
 * Passed as the content of a lazy column; every item gets a distinct string key, and LazyColumn
 * does not accept two items with the same key.
 */
internal class HomeScreenLazyContent(
    private val errorMessage: State<String?>,
    private val viewModel: MainViewModel,
    private val isLoading: State<Boolean>,
    private val hotCold: Pair<Map.Entry<String, Int>?, Map.Entry<String, Int>?>,
    private val allDraws: State<List<Draw>>,
    private val showLiuxiao: State<Boolean>,
    private val statsData: State<StatsData?>,
    private val navController: NavController,
    private val showLaohuangli: State<Boolean>,
    private val showPingte: State<Boolean>,
    private val showSzpt: State<Boolean>,
    private val showSqbk: State<Boolean>,
    private val jqs7Data: State<Jqs7Data?>,
    private val jqs6Data: State<Jqs6Data?>,
    private val showSsPingte: State<Boolean>,
    private val showSsSqbk: State<Boolean>,
    private val showSs24m: State<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Read here rather than inside an item, so whether the error row exists is decided each
        // time the list content is built; a null message adds no row.
        val errMsg = errorMessage.value
        if (errMsg != null) {
            lazyColumn.item(key = "error") { ErrorMessageItem(errMsg, viewModel) }
        }
    
        lazyColumn.item(key = "title") { TitleItem(isLoading) }
    
        lazyColumn.item(key = "stats_row") { HomeStatsRow(hotCold, allDraws) }
    
        lazyColumn.item(key = "lhl_series") { LhlSeriesTitleItem() }
    
        lazyColumn.item(key = "liuxiao") { LiuxiaoCard(showLiuxiao, statsData, navController) }
    
        lazyColumn.item(key = "laohuangli") { LaohuangliCard(showLaohuangli, statsData, navController) }
    
        lazyColumn.item(key = "pingte") { PingteCard(showPingte, statsData, navController) }
    
        lazyColumn.item(key = "szpt") {
            // The item is always added, but when the toggle is off it draws nothing, so the key
            // list stays the same whichever toggles are set.
            if (showSzpt.value) {
            val szpt = statsData.value?.szpt
            // Null stats or a null szpt give a null snapshot, which is passed to the card as is;
            // the warning flag is fixed to false here, while sqbk below passes its own.
            val snapshot = szpt?.let {
                SnapshotStats(
                    it.total,
                    it.hits,
                    it.misses,
                    0,
                    it.accuracy,
                    false,
                    it.hitStreak,
                    it.missStreak
                )
            }
            ModuleSnapshotCard(
                title = "🍀 老黄历四字平特",
                stats = snapshot,
                accentColor = themedWaveGreen(),
                onClick = { navController.navigate("stats?module=szpt") }
            )
            Spacer(Modifier.height(8.dp))
            }
        }
    
        lazyColumn.item(key = "sqbk") {
            if (showSqbk.value) {
            val sqbk = statsData.value?.sqbk
            val snapshot = sqbk?.let {
                SnapshotStats(
                    it.total,
                    it.hits,
                    it.misses,
                    0,
                    it.accuracy,
                    it.warning,
                    it.hitStreak,
                    it.missStreak
                )
            }
            ModuleSnapshotCard(
                title = "🎯 老黄历三期必开",
                stats = snapshot,
                accentColor = themedHitGreen(),
                onClick = { navController.navigate("stats?module=sqbk") }
            )
            Spacer(Modifier.height(8.dp))
            }
        }
    
        lazyColumn.item(key = "jqs_series") { JqsSeriesTitleItem() }
    
        lazyColumn.item(key = "jqs7") {
            val jqs7 = jqs7Data.value
            // Keyed on jqs7, so the snapshot and its results list are rebuilt only when the data
            // object changes by equality, not on every recomposition.
            val snapshot = remember(jqs7) { jqsSnapshot(jqs7?.stats, jqs7?.records?.map { it.result }) }
            ModuleSnapshotCard(
                title = "🍀 金钱树七肖7码",
                stats = snapshot,
                accentColor = themedGoldPrimary(),
                onClick = { navController.navigate("stats?module=jqs7") }
            )
            Spacer(Modifier.height(8.dp))
        }
    
        lazyColumn.item(key = "jqs6") { Jqs6Item(jqs6Data, navController) }
    
        lazyColumn.item(key = "jqs_sqpt") { with(HomeScreenItem11(viewModel, navController)) { invoke() } }
    
        lazyColumn.item(key = "ss_divider") { with(HomeScreenItem12(showSsPingte, showSsSqbk, showSs24m)) { invoke() } }
    
        lazyColumn.item(key = "ss_pingte") { with(HomeScreenItem13(showSsPingte, statsData, navController)) { invoke() } }
    
        lazyColumn.item(key = "ss_sqbk") { with(HomeScreenItem14(showSsSqbk, statsData, navController)) { invoke() } }
    
        lazyColumn.item(key = "ss_24m") { Ss24mItem(showSs24m, statsData, navController) }
    
        lazyColumn.item(key = "predict_series") { PredictSeriesTitleItem() }
    
        lazyColumn.item(key = "ai_predict") { AiPredictItem(viewModel, navController) }
    
        lazyColumn.item(key = "unified_stats") { UnifiedStatsItem(navController) }
    
        // The constructed item is then called with the item's own scope.
        lazyColumn.item(key = "draw_history") { DrawHistoryCardItem(navController)(this) }
    
        lazyColumn.item(key = "chat_entry") { ChatEntryItem(viewModel, navController) }
    }
}

/** The home card's numbers: the server's precomputed stats, else counted from the records' results (newest first). */
internal fun jqsSnapshot(s: ModuleStats?, results: List<String>?): SnapshotStats {
    // With server stats, total is hits plus misses, and streakType picks which streak field gets
    // the count; a miss streak of 4 or more sets the warning.
    return if (s != null) {
        SnapshotStats(
            s.hits + s.misses,
            s.hits,
            s.misses,
            0,
            s.accuracy,
            s.streakType == "miss" && s.streak >= 4,
            if (s.streakType == "hit") s.streak else 0,
            if (s.streakType == "miss") s.streak else 0
        )
    } else {
        // Null results count as empty, giving zeros and an accuracy of 0.0.
        val records = results ?: emptyList()
        val hits = records.count { it == "hit" }
        val misses = records.count { it == "miss" }
        // Length of the leading run of equal results; pending records before the run are skipped
        var streak = 0; var streakType = ""
        // Example: pending, miss, miss, hit gives a miss streak of 2; the leading pending is
        // skipped and the hit ends the run. A pending after the run has started, or any other
        // string, also ends the scan.
        for (r in records) {
            when (r) {
                "pending" -> if (streak == 0) continue else break
                "hit" -> if (streak == 0 || streakType == "hit") { streak++; streakType = "hit" } else break
                "miss" -> if (streak == 0 || streakType == "miss") { streak++; streakType = "miss" } else break
                else -> break
            }
        }
        // Only hits and misses count toward the total, so 3 hits, 1 miss and 2 pending give a
        // total of 4 and an accuracy of 75.0 percent.
        val total = hits + misses
        SnapshotStats(
            total,
            hits,
            misses,
            0,
            if (total > 0) hits.toDouble() / total * 100 else 0.0,
            streakType == "miss" && streak >= 4,
            if (streakType == "hit") streak else 0,
            if (streakType == "miss") streak else 0
        )
    }
}
