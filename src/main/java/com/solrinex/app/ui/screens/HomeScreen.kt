/*
 * Builds the home screen. It collects the view model's flows as Compose state, counts the most and
 * least frequent zodiac across all draws, starts the view model's loaders on first composition and
 * hands everything to HomeScreenLazyContent as the list body. Each module's visibility is a
 * derived boolean that combines the user's switch with the role whitelist. The other functions are
 * titles and cards for that list; each card is followed by an 8dp spacer and navigates to a stats
 * or filter route when tapped.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.solrinex.app.model.AiPredictState
import com.solrinex.app.model.Jqs6Data
import com.solrinex.app.model.StatsData
import com.solrinex.app.ui.theme.ModuleVisibilityManager
import com.solrinex.app.ui.theme.themedCardBackground
import com.solrinex.app.ui.theme.themedCardBorder
import com.solrinex.app.ui.theme.themedCoveredBlue
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedHitGreen
import com.solrinex.app.ui.theme.themedMissRed
import com.solrinex.app.ui.theme.themedSeriesGradEnd
import com.solrinex.app.ui.theme.themedSeriesGradStart
import com.solrinex.app.ui.theme.themedTextDim
import com.solrinex.app.ui.theme.themedTextPrimary
import com.solrinex.app.ui.theme.themedTextSecondary
import com.solrinex.app.ui.theme.themedWaveBlue
import com.solrinex.app.viewmodel.MainViewModel
import com.solrinex.app.viewmodel.loadAllLaunches
import com.solrinex.app.viewmodel.loadRemainingStatModules

/** 首页（route home）：最新统计总览与各模块卡片，列表内容见 HomeScreenLazyContent */
@Composable
fun HomeScreen(viewModel: MainViewModel, navController: NavController) {
    val errorMessage = viewModel.errorMessage.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val allDraws = viewModel.allDraws.collectAsState()
    val statsData = viewModel.statsData.collectAsState()
    val jqs7Data = viewModel.jqs7Data.collectAsState()
    val jqs6Data = viewModel.jqs6Data.collectAsState()
    val visibleModules = viewModel.visibleModules.collectAsState()
    // 特码生肖出现次数最多/最少的一个
    val hotCold = remember(allDraws.value) {
        // Draws with a null or empty zodiac are skipped. For example, zodiacs A, A, B give {A=2,
        // B=1}, so the pair is (A=2, B=1). With no counts both sides are null, and on a tie the
        // first matching entry in the map is chosen.
        val counts = allDraws.value.mapNotNull { it.zodiac?.takeIf { z -> z.isNotEmpty() } }.groupingBy { it }.eachCount()
        counts.entries.maxByOrNull { it.value } to counts.entries.minByOrNull { it.value }
    }
    // Runs on first composition only; both loaders receive the effect's CoroutineScope, which
    // Compose cancels when the screen leaves composition.
    LaunchedEffect(Unit) {
        viewModel.loadAllLaunches(this)
        viewModel.loadRemainingStatModules(this)
    }
    // Module flags are passed as State objects rather than plain values, so the list reads them
    // when it draws.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
        content = HomeScreenLazyContent(
            errorMessage, viewModel, isLoading, hotCold, allDraws,
            moduleShown("liuxiao", visibleModules), statsData, navController,
            moduleShown("laohuangli", visibleModules), moduleShown("pingte", visibleModules),
            moduleShown("szpt", visibleModules), moduleShown("sqbk", visibleModules), jqs7Data, jqs6Data,
            moduleShown("ss_pingte", visibleModules), moduleShown("ss_sqbk", visibleModules),
            moduleShown("ss_24m", visibleModules)
        )
    )
}

/** 模块显示：用户开关（ModuleVisibilityManager）且在角色白名单内（白名单为空时不限制） */
@Composable
private fun moduleShown(key: String, visibleModules: State<Set<String>>): State<Boolean> {
    // A key with no registered visibility flow counts as switched on.
    val own = ModuleVisibilityManager.visibility[key]?.collectAsState() ?: remember { mutableStateOf(true) }
    // Example: with own true and whitelist {pingte}, key szpt gives false, while an empty
    // whitelist gives true for any key whose own switch is on.
    return remember(key) {
        derivedStateOf { own.value && (visibleModules.value.isEmpty() || key in visibleModules.value) }
    }
}

/**
 * Tinted banner showing the error; the ✕ button asks the view model to clear the error.
 */
@Composable
fun LazyItemScope.ErrorMessageItem(errMsg: String, viewModel: MainViewModel) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(themedMissRed().copy(alpha = 0.15f))
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(errMsg, color = themedMissRed(), fontSize = 13.sp, modifier = Modifier.weight(1f))
        TextButton(onClick = { viewModel.clearError() }) { Text("✕", color = themedMissRed()) }
    }
    Spacer(Modifier.height(8.dp))
}

@Composable
fun LazyItemScope.TitleItem(isLoading: State<Boolean>) {
    Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("📊 数据总览", color = themedGoldPrimary(), fontSize = 22.sp, fontWeight = FontWeight.Black)
        // The loading hint sits beside the title and does not replace the list content.
        if (isLoading.value) {
            Text("  加载中...", color = themedTextDim(), fontSize = 13.sp)
        }
    }
}

/** 系列标题，样式同神算子系列（HomeScreenItem12） */
@Composable
private fun SeriesTitle(title: String) {
    // Gradient strip used for the section headings below, followed by an 8dp gap.
    Row(
        Modifier.fillMaxWidth()
            .background(Brush.horizontalGradient(listOf(themedSeriesGradStart(), themedSeriesGradEnd())))
            .clip(RoundedCornerShape(6.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
    }
    Spacer(Modifier.height(8.dp))
}

@Composable
fun LazyItemScope.LhlSeriesTitleItem() = SeriesTitle("📜 老黄历系列")

@Composable
fun LazyItemScope.JqsSeriesTitleItem() = SeriesTitle("🌳 金钱树系列")

@Composable
fun LazyItemScope.PredictSeriesTitleItem() = SeriesTitle("🤖 预测与统计")

/** 金钱树六肖12码，统计算法同首页的七肖7码项 */
@Composable
fun LazyItemScope.Jqs6Item(jqs6Data: State<Jqs6Data?>, navController: NavController) {
    val jqs6 = jqs6Data.value
    // Recomputed only when the Jqs6Data instance changes; while the data is null, jqsSnapshot
    // receives null stats and a null record list.
    val snapshot = remember(jqs6) { jqsSnapshot(jqs6?.stats, jqs6?.records?.map { it.result }) }
    ModuleSnapshotCard(
        title = "🍀 金钱树六肖12码",
        stats = snapshot,
        accentColor = themedGoldPrimary(),
        onClick = { navController.navigate("stats?module=jqs6") }
    )
    Spacer(Modifier.height(8.dp))
}

@Composable
fun LazyItemScope.Ss24mItem(showSs24m: State<Boolean>, statsData: State<StatsData?>, navController: NavController) {
    // A hidden module emits nothing, not even its spacer, so it leaves no gap in the list.
    if (!showSs24m.value) return
    val s = statsData.value?.ss24m
    // Stats stay null until ss24m has loaded, which makes the card show its loading text.
    ModuleSnapshotCard(
        title = "🔢 神算子24码",
        stats = s?.let { SnapshotStats(it.total, it.hits, it.misses, 0, it.accuracy, it.warning, it.hitStreak, it.missStreak) },
        accentColor = themedWaveBlue(),
        onClick = HomeScreenItem15Action(navController)
    )
    Spacer(Modifier.height(8.dp))
}

@Composable
fun LazyItemScope.AiPredictItem(viewModel: MainViewModel, navController: NavController) {
    val state by viewModel.aiPredictState.collectAsState()
    val accuracy by viewModel.aiAccuracy.collectAsState()
    HomeCard(onClick = { navController.navigate("filter?scrollTo=ai") }) {
        Text("🤖 AI智能预测", color = themedCoveredBlue(), fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // One line for each AiPredictState case. On success the numbers are zero-padded; for
        // example, issue 12 with 3 and 41 gives "第12期: 03 41".
        val line = when (val s = state) {
            is AiPredictState.Success -> "第${s.issue}期: " + s.numbers.joinToString(" ") { "%02d".format(it) }
            is AiPredictState.Error -> s.message
            AiPredictState.Empty -> "暂无预测"
            AiPredictState.Loading -> "加载中..."
        }
        Text(line, color = themedTextPrimary(), fontSize = 14.sp)
        // Appears only once aiAccuracy is non-null; for example, accuracy 74.0 with 37 hits out of
        // 50 shows "准确率 74.0% (37/50)".
        accuracy?.let {
            Text("准确率 %.1f%% (${it.hits}/${it.total})".format(it.accuracy), color = themedTextSecondary(), fontSize = 12.sp)
        }
    }
    Spacer(Modifier.height(8.dp))
}

@Composable
fun LazyItemScope.UnifiedStatsItem(navController: NavController) {
    // Checks only the user's own switch; unlike moduleShown, there is no role whitelist test.
    val shown by ModuleVisibilityManager.visibility["unified_stats"]?.collectAsState() ?: remember { mutableStateOf(true) }
    if (!shown) return
    HomeCard(onClick = { navController.navigate("stats?module=zodiac") }) {
        Text("📊 综合统计", color = themedGoldPrimary(), fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text("生肖 · 波色 · 号段 连开/遗漏", color = themedTextSecondary(), fontSize = 13.sp)
    }
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun HomeCard(onClick: () -> Unit, content: @Composable () -> Unit) {
    // Shared card shell: the whole card is clickable, and the content is laid out in a padded
    // Column.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = themedCardBackground())
    ) {
        Column(Modifier.padding(14.dp)) { content() }
    }
}

/** 模块快照卡片：准确率、命中/未中、当前连中或连错；点开进入该模块的统计页 */
@Composable
fun ModuleSnapshotCard(title: String, stats: SnapshotStats?, accentColor: Color, onClick: () -> Unit) {
    HomeCard(onClick = onClick) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = accentColor, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The warning badge depends only on inDrawdown and shows the current miss streak next
            // to the title.
            if (stats?.inDrawdown == true) {
                Text("⚠️ 连错${stats.missStreak}期", color = themedMissRed(), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(6.dp))
        // Null stats mean the data has not loaded yet.
        if (stats == null) {
            Text("加载中...", color = themedTextDim(), fontSize = 13.sp)
        } else {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("准确率 %.1f%%".format(stats.accuracy), color = accentColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Text("中${stats.hits} / 错${stats.misses} (共${stats.total}期)", color = themedTextSecondary(), fontSize = 13.sp)
            }
            Text(
                when {
                    // The hit streak is checked first. The colour below tests only missStreak; for
                    // example, hitStreak 3 with missStreak 0 gives a green "当前连中 3 期".
                    stats.hitStreak > 0 -> "当前连中 ${stats.hitStreak} 期"
                    stats.missStreak > 0 -> "当前连错 ${stats.missStreak} 期"
                    else -> "暂无连续"
                },
                color = if (stats.missStreak > 0) themedMissRed() else themedHitGreen(), fontSize = 12.sp
            )
        }
    }
}

/** 首页顶部的小统计卡：数值在上，标签在下 */
@Composable
fun HomeStatCard(modifier: Modifier, label: String, value: String, color: Color) {
    // The caller's modifier comes first in the chain, so any size or weight it carries applies
    // before the clip, background and border.
    Column(
        modifier = modifier.clip(RoundedCornerShape(10.dp)).background(themedCardBackground())
            .border(1.dp, themedCardBorder(), RoundedCornerShape(10.dp)).padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, color = color, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(label, color = themedTextSecondary(), fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
    }
}
