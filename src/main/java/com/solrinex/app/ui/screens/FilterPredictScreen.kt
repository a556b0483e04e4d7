/*
 * Builds the filter tab as one vertically scrolling column of four cards: a tag filter over the
 * numbers 1..49, the rule-based prediction, the AI prediction and the paged draw history. Filter
 * selections live in five remembered sets, and filterNumbers reads them again on every
 * recomposition. The prediction rules are remembered states handed once to
 * FilterPredictColumnContent. The AI and history cards report their y offsets through
 * onGloballyPositioned into aiPredictY and drawHistoryY, and filterPredictScrollEffect receives
 * these when the route carries scrollTo. The rest are shared internal pieces: mini balls, ball
 * grids, chip colours, tag groups and checkbox rows.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.Constants
import com.solrinex.app.model.AiPredictState
import com.solrinex.app.model.DrawHistoryItem
import com.solrinex.app.ui.theme.themedCardBackground
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedHitGreen
import com.solrinex.app.ui.theme.themedMissRed
import com.solrinex.app.ui.theme.themedCoveredBlue
import com.solrinex.app.ui.theme.themedPendingGray
import com.solrinex.app.ui.theme.themedTextDim
import com.solrinex.app.ui.theme.themedTextPrimary
import com.solrinex.app.ui.theme.themedTextSecondary
import com.solrinex.app.ui.theme.themedZodiacColor
import com.solrinex.app.viewmodel.MainViewModel

/** Wave colour name of a number (红波/蓝波/绿波), from Constants.getWaveColor. */
private fun waveName(n: Int) = when (Constants.getWaveColor(n)) {
    "#FF4444" -> "红波"; "#4488FF" -> "蓝波"; "#44BB44" -> "绿波"; else -> ""
}

/**
 * Numbers 1..49 that match every non-empty group; within a group any selected tag matches.
 * 大 is 25 and above, as in getPrediction.
 */
internal fun filterNumbers(
    lunarYear: Int, zodiacs: Set<String>, colors: Set<String>, oes: Set<String>, sizes: Set<String>, combos: Set<String>
): List<Int> = (1..49).filter { n ->
    val oe = if (n % 2 == 1) "单" else "双"
    // Sizes split at 25, so 1..24 are 小 and 25..49 are 大. The combo tag is size then parity: 25
    // gives 大单 and 24 gives 小双. Each group is an AND term, and an empty group passes every number.
    // With nothing selected all 49 come back, and selecting 大 plus 单 leaves the 13 odd numbers
    // 25..49.
    val size = if (n >= 25) "大" else "小"
    (zodiacs.isEmpty() || Constants.getZodiacForNumber(n, lunarYear) in zodiacs) &&
        (colors.isEmpty() || waveName(n) in colors) &&
        (oes.isEmpty() || oe in oes) &&
        (sizes.isEmpty() || size in sizes) &&
        (combos.isEmpty() || size + oe in combos)
}

/**
 * Gives the position of the number's zodiac in Constants.ZODIAC_CYCLE for the given lunar year;
 * indexOf gives -1 when getZodiacForNumber returns a name that is not in the cycle.
 */
internal fun getZodiacIndex(n: Int, lunarYear: Int): Int =
    Constants.ZODIAC_CYCLE.indexOf(Constants.getZodiacForNumber(n, lunarYear))

/** The filter tab (route filter?scrollTo={scrollTo}): number filter, prediction, AI prediction, draw history. */
@Composable
fun FilterPredictScreen(viewModel: MainViewModel, scrollTo: String?) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    // Read once and remembered, so the zodiac mapping stays on one lunar year while the screen is
    // composed, and predictContent, which is keyed on it, is not rebuilt.
    val lunarYear = remember { Constants.getCurrentLunarYear() }
    val scrollState = rememberScrollState()
    // Top offsets of the AI and history cards within the scrolling column, null until their first
    // layout; these are the scroll targets for scrollTo.
    val aiPredictY = remember { mutableStateOf<Int?>(null) }
    val drawHistoryY = remember { mutableStateOf<Int?>(null) }

    // Selected tags of each filter group. Each state holds an immutable set, so a toggle must
    // assign a new set for recomposition to see the change.
    val selectedZodiacs = remember { mutableStateOf(emptySet<String>()) }
    val selectedColors = remember { mutableStateOf(emptySet<String>()) }
    val selectedOEs = remember { mutableStateOf(emptySet<String>()) }
    val selectedSizes = remember { mutableStateOf(emptySet<String>()) }
    val selectedCombos = remember { mutableStateOf(emptySet<String>()) }
    // Not remembered: it is recomputed from the five sets on each recomposition, which is a single
    // pass over 49 numbers.
    val filterResult = filterNumbers(lunarYear, selectedZodiacs.value, selectedColors.value, selectedOEs.value,
        selectedSizes.value, selectedCombos.value)

    // Rule-prediction inputs start with zodiacCount 6, trendMode "recent", every rule flag off, no
    // manual exclusions and a null predictionResult.
    val trendMode = remember { mutableStateOf("recent") }
    val excludePeriods = viewModel.excludePeriods.collectAsState()
    val zodiacCount = remember { mutableStateOf(6) }
    val ruleExcludeSpecial = remember { mutableStateOf(false) }
    val ruleExcludeAll = remember { mutableStateOf(false) }
    val ruleExcludeSameZodiac = remember { mutableStateOf(false) }
    val ruleOddOnly = remember { mutableStateOf(false) }
    val ruleEvenOnly = remember { mutableStateOf(false) }
    val ruleBigOnly = remember { mutableStateOf(false) }
    val ruleSmallOnly = remember { mutableStateOf(false) }
    val manualExcludeText = remember { mutableStateOf("") }
    val predictionResult = remember { mutableStateOf<Pair<List<Int>, List<Int>>?>(null) }
    // Built once per lunarYear and given the state objects themselves rather than their values, so
    // it reads and writes the current rule settings without being recreated. The viewModel and
    // clipboard it captures are those of the first composition.
    val predictContent = remember(lunarYear) {
        FilterPredictColumnContent(trendMode, viewModel, excludePeriods, zodiacCount, ruleExcludeSpecial, ruleExcludeAll,
            ruleExcludeSameZodiac, ruleOddOnly, ruleEvenOnly, ruleBigOnly, ruleSmallOnly, manualExcludeText,
            predictionResult, lunarYear, clipboard)
    }

    // Keyed on Unit, so loadAiPredict runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.loadAiPredict() }
    // Restarts whenever the route's scrollTo changes; with no scrollTo nothing is scrolled and the
    // column starts at the top.
    LaunchedEffect(scrollTo) { if (scrollTo != null) filterPredictScrollEffect(scrollTo, scrollState, aiPredictY, drawHistoryY) }

    Column(Modifier.fillMaxSize().verticalScroll(scrollState).padding(12.dp)) {
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = themedCardBackground())) {
            FilterPredictCardContent(Constants.ZODIAC_CYCLE, filterResult, lunarYear, selectedZodiacs, selectedColors,
                selectedOEs, selectedSizes, selectedCombos, clipboard)
        }
        Spacer(Modifier.height(16.dp))
        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(containerColor = themedCardBackground())) {
            // Calls invoke on the remembered predictContent inside this card.
            with(predictContent) { invoke() }
        }
        Spacer(Modifier.height(16.dp))
        // On each layout, the card's y within the column, truncated to Int, goes through
        // AiPredictYChange into aiPredictY.
        Card(Modifier.fillMaxWidth().onGloballyPositioned { AiPredictYChange(aiPredictY)(it.positionInParent().y.toInt()) },
            shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = themedCardBackground())) {
            AiPredictSection(viewModel, clipboard, context)
        }
        Spacer(Modifier.height(16.dp))
        // Does the same for the history card, recording into drawHistoryY.
        Card(Modifier.fillMaxWidth().onGloballyPositioned { DrawHistoryYChange(drawHistoryY)(it.positionInParent().y.toInt()) },
            shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = themedCardBackground())) {
            DrawHistorySection(viewModel)
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AiPredictSection(
    viewModel: MainViewModel, clipboard: androidx.compose.ui.platform.ClipboardManager, aiContext: android.content.Context
) {
    // Three view-model flows drive this card; the dialog and expansion flags are local and reset
    // when the card leaves composition.
    val state = viewModel.aiPredictState.collectAsState().value
    val accuracy = viewModel.aiAccuracy.collectAsState().value
    val aiHistory = viewModel.aiHistory.collectAsState()
    val showAllHistory = remember { mutableStateOf(false) }
    val showNumbersDialog = remember { mutableStateOf(false) }
    val dialogNumbers = remember { mutableStateOf(emptyList<Int>()) }
    val dialogTitle = remember { mutableStateOf("") }
    Column(Modifier.padding(12.dp)) {
        Text("🤖 AI预测", color = themedGoldPrimary(), fontSize = 18.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(8.dp))
        // Exactly one of the four prediction states is shown, and only Success has an issue
        // number, a copy button and balls.
        when (state) {
            is AiPredictState.Loading -> Text("加载中...", color = themedTextDim(), fontSize = 13.sp)
            is AiPredictState.Empty -> Text("暂无预测", color = themedTextDim(), fontSize = 13.sp)
            is AiPredictState.Error -> Text(state.message, color = themedMissRed(), fontSize = 13.sp)
            is AiPredictState.Success -> {
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text("第${state.issue}期", color = themedTextPrimary(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    TextButton({ CopyPredictNumbers(state, clipboard, aiContext)(0) }) { Text("复制", color = themedGoldPrimary()) }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) { state.numbers.forEach { AiMiniBall(it) } }
            }
        }
        if (accuracy != null) {
            Spacer(Modifier.height(8.dp))
            // Accuracy is formatted to one decimal with the default locale, so 66.666 prints as
            // 66.7 (the separator follows the locale), followed by hits over total.
            Text("准确率 ${"%.1f".format(accuracy.accuracy)}% (${accuracy.hits}/${accuracy.total})", color = themedGoldPrimary(), fontSize = 13.sp)
            // The streak line appears only for a streak above zero; streakType "hit" reads 准 and
            // any other value reads 未中.
            if (accuracy.streak > 0) Text("连续${accuracy.streak}期${if (accuracy.streakType == "hit") "准" else "未中"}", color = themedTextSecondary(), fontSize = 12.sp)
        }
        val history = aiHistory.value
        if (history.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text("历史记录", color = themedTextSecondary(), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                TextButton(ToggleHistoryExpanded(showAllHistory)) { HistoryToggleLabel(showAllHistory, aiHistory)(this) }
            }
            // While collapsed, only the first three records are shown (three of ten, for example)
            // until the toggle sets showAllHistory.
            val shown = if (showAllHistory.value) history else history.take(3)
            // Each row is clickable as a whole. ShowRecordNumbersAndCopy receives the record
            // together with the dialog's number, title and visibility states.
            shown.forEach { record ->
                Row(Modifier.fillMaxWidth().clickable(onClick = ShowRecordNumbersAndCopy(record, clipboard, aiContext, dialogNumbers, dialogTitle, showNumbersDialog))
                    .padding(vertical = 4.dp), Arrangement.spacedBy(6.dp), Alignment.CenterVertically) {
                    Text("第${record.issue}期", color = themedTextPrimary(), fontSize = 12.sp, modifier = Modifier.width(64.dp))
                    FlowRow(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(2.dp)) { RecordMiniBalls(record)(this) }
                    /**
                     * The badge depends on the result: "hit" and "half" get coloured boxes, "miss"
                     * reads ❌ 未中, and any other value shows 待开.
                     */
                    when (record.result) {
                        "hit" -> Box(Modifier.background(themedHitGreen(), RoundedCornerShape(6.dp))) { lambda_10(androidx.compose.runtime.currentComposer, 0) }
                        "half" -> Box(Modifier.background(themedCoveredBlue(), RoundedCornerShape(6.dp))) { lambda_11(androidx.compose.runtime.currentComposer, 0) }
                        else -> Text(if (record.result == "miss") "❌ 未中" else "待开", color = themedPendingGray(), fontSize = 12.sp)
                    }
                }
            }
        }
    }
    // The dialog sits outside the card column and is drawn while showNumbersDialog is true. Both
    // an outside tap and the 关闭 button go through HideNumbersDialog.
    if (showNumbersDialog.value) {
        AlertDialog(onDismissRequest = HideNumbersDialog(showNumbersDialog),
            title = { Text(dialogTitle.value) },
            text = { Text(dialogNumbers.value.joinToString(" ", transform = DialogTwoDigitFormat)) },
            confirmButton = { TextButton({ CopyDialogNumbers(clipboard, aiContext, dialogNumbers)(0) }) { Text("复制") } },
            dismissButton = { TextButton(HideNumbersDialog(showNumbersDialog)) { Text("关闭") } })
    }
}

private const val DRAW_HISTORY_PAGE_SIZE = 10

@Composable
private fun DrawHistorySection(viewModel: MainViewModel) {
    // The calendar year at first composition is remembered, so the year chips keep the same labels
    // while this section stays composed.
    val thisYear = remember { java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) }
    val selectedYear = remember { mutableStateOf(thisYear) }
    val page = remember { mutableIntStateOf(0) }
    val allRecords = remember { mutableStateOf(emptyList<DrawHistoryItem>()) }
    val searchInput = remember { mutableStateOf("") }
    val searchResult = remember { mutableStateOf(emptyList<DrawHistoryItem>()) }
    val isSearching = remember { mutableStateOf(false) }
    // Keyed on the selected year, so picking a chip reloads the list. The value 0 stands for all
    // years, and AllRecordsSetter receives the loaded list for allRecords.
    LaunchedEffect(selectedYear.value) { viewModel.loadDrawHistoryToCallback(selectedYear.value, 400, AllRecordsSetter(allRecords)) }

    // While a search is active, the search result replaces the year list as the source for both
    // paging and the pager.
    val source = if (isSearching.value) searchResult.value else allRecords.value
    // Ceiling division: 23 records give (23 + 9) / 10 = 3 pages, 20 records give 2, and an empty
    // source gives 0.
    val totalPages = (source.size + DRAW_HISTORY_PAGE_SIZE - 1) / DRAW_HISTORY_PAGE_SIZE
    // Takes the slice for the current page. With 23 records, page 2 drops 20 and keeps records
    // 21..23. A page past the end yields an empty list rather than an error.
    val displayList = source.drop(page.intValue * DRAW_HISTORY_PAGE_SIZE).take(DRAW_HISTORY_PAGE_SIZE)
    Column(Modifier.padding(12.dp)) {
        Text("📜 历史开奖", color = themedGoldPrimary(), fontSize = 18.sp, fontWeight = FontWeight.Black)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Chips for this year, last year and 0, which is labelled 全部; SelectYearAndResetPage
            // gets the page state as well as the year.
            for (y in listOf(thisYear, thisYear - 1, 0)) {
                FilterChip(selected = selectedYear.value == y, onClick = SelectYearAndResetPage(y, selectedYear, page),
                    label = { Text(if (y == 0) "全部" else "${y}年") }, colors = chipColors(selectedYear.value == y))
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(searchInput.value, { searchInput.value = it }, Modifier.weight(1f), singleLine = true,
                label = { Text("期号") }, placeholder = { YearHintText(selectedYear)() })
            DrawHistorySearchRow(viewModel, searchInput, selectedYear, searchResult, isSearching, page)
        }
        // The not-found line needs both an active search and an empty result, so an empty year
        // list shows nothing here.
        if (isSearching.value && searchResult.value.isEmpty()) {
            Text("未找到第${searchInput.value}期", color = themedTextDim(), fontSize = 13.sp, modifier = Modifier.padding(vertical = 8.dp))
        }
        // A LazyColumn inside a verticalScroll parent must get a bounded height, because an
        // unbounded one makes Compose throw; heightIn caps it at 900dp.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 900.dp), content = DrawHistoryItemsContent(displayList))
        // The pager appears only with two or more pages. The label adds one to the zero-based
        // page, so the first of three pages reads 1/3.
        if (totalPages > 1) Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
            TextButton(DrawHistoryPrevPageAction(page)) { DrawHistoryPrevPageLabel(page) }
            Text("${page.intValue + 1}/$totalPages", color = themedTextSecondary(), fontSize = 12.sp)
            TextButton(DrawHistoryNextPageAction(totalPages, page)) { DrawHistoryNextPageLabel(totalPages, page)(this) }
        }
    }
}

/** Parses the typed issue (short like 211 or long like 2025111) and searches it in the given year (0 = any). */
internal fun doSearch(viewModel: MainViewModel, input: String, year: Int?, cb: (List<DrawHistoryItem>) -> Unit) {
    // The input is trimmed, so " 211 " still parses. Blank or non-numeric input answers at once
    // with an empty list, and no search is sent. A null year is passed on as 0.
    val issue = input.trim().toIntOrNull() ?: return cb(emptyList())
    viewModel.searchDrawHistory(year ?: 0, issue, cb)
}

internal typealias DrawHistorySearchCallback = SearchResultHandler

@Composable
internal fun DrawHistoryRow(item: DrawHistoryItem) {
    // One draw per row. The issue and date sit in a fixed 72dp column so the balls line up across
    // rows, followed by the regular numbers, a plus sign, the special number and the item's zodiac
    // text.
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(6.dp), Alignment.CenterVertically) {
        Column(Modifier.width(72.dp)) {
            Text("第${item.issue}期", color = themedTextPrimary(), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(item.date, color = themedTextDim(), fontSize = 10.sp)
        }
        item.numbers.forEach { AiMiniBall(it) }
        Text("+", color = themedTextSecondary(), fontSize = 12.sp)
        AiMiniBall(item.special)
        Text(item.zodiac, color = themedZodiacColor(), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/** Content of the home card that opens the draw history (DrawHistoryCardItem). */
@Composable
internal fun DrawHistoryCardContent() {
    Row(Modifier.fillMaxWidth().padding(16.dp), Arrangement.SpaceBetween, Alignment.CenterVertically) {
        Text("📜 历史开奖", color = themedGoldPrimary(), fontSize = 18.sp, fontWeight = FontWeight.Black)
        Text("查看往期 ›", color = themedTextSecondary(), fontSize = 13.sp)
    }
}

/** A small ball in the number's wave colour. */
@Composable
internal fun AiMiniBall(n: Int) {
    // The background comes from the wave colour string via parseColor, which throws
    // IllegalArgumentException on a string it cannot parse. The label is padded to two digits, so
    // 7 shows as 07.
    Box(Modifier.size(24.dp).background(Color(android.graphics.Color.parseColor(Constants.getWaveColor(n))), CircleShape),
        contentAlignment = Alignment.Center) {
        Text(n.toString().padStart(2, '0'), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

/** Balls with their zodiac of the given lunar year, [columns] a row. */
@Composable
internal fun NumberBallGrid(numbers: List<Int>, ballSize: Int, fontSize: Int, zodiacFontSize: Int, lunarYear: Int, columns: Int) {
    // chunked splits the numbers into rows of the given column count, so 10 numbers with 7 columns
    // give rows of 7 and 3, with the short row left-aligned. columns must be positive, or chunked
    // throws.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        numbers.chunked(columns).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                row.forEach { n ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.size(ballSize.dp).background(Color(android.graphics.Color.parseColor(Constants.getWaveColor(n))), CircleShape),
                            contentAlignment = Alignment.Center) {
                            Text(n.toString().padStart(2, '0'), color = Color.White, fontSize = fontSize.sp, fontWeight = FontWeight.Bold)
                        }
                        Text(Constants.getZodiacForNumber(n, lunarYear), color = themedZodiacColor(), fontSize = zodiacFontSize.sp)
                    }
                }
            }
        }
    }
}

/**
 * Selected chips get a gold container at 20% alpha. The label colour is also switched on selected
 * explicitly, so callers pass the same flag as the chip's selected state.
 */
@Composable
internal fun chipColors(selected: Boolean): SelectableChipColors = FilterChipDefaults.filterChipColors(
    selectedContainerColor = themedGoldPrimary().copy(alpha = 0.2f),
    selectedLabelColor = themedGoldPrimary(),
    labelColor = if (selected) themedGoldPrimary() else themedTextSecondary()
)

/**
 * Chips wrap across lines through FlowRow. Each chip's click goes through TagToggleClick with its
 * tag, and its label goes through TagChipContent.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FilterTagGroup(title: String, tags: List<String>, selected: Set<String>, onToggle: (String) -> Unit) {
    Column {
        Text(title, color = themedTextSecondary(), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            tags.forEach { tag ->
                FilterChip(selected = tag in selected, onClick = TagToggleClick(onToggle, tag),
                    label = { TagChipContent(tag in selected, tag)() }, colors = chipColors(tag in selected))
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FilterColorGroup(title: String, colors: List<Pair<String, Color>>, selected: Set<String>, onToggle: (String) -> Unit) {
    Column {
        Text(title, color = themedTextSecondary(), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            colors.forEach { (name, color) ->
                FilterChip(selected = name in selected, onClick = TagToggleClick(onToggle, name),
                    label = { Text(name, color = color, fontWeight = if (name in selected) FontWeight.Bold else FontWeight.Normal) },
                    colors = chipColors(name in selected))
            }
        }
    }
}

@Composable
internal fun FilterSmallGroup(title: String, tags: List<String>, selected: Set<String>, onToggle: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = themedTextSecondary(), fontSize = 13.sp, modifier = Modifier.width(40.dp))
        tags.forEach { tag ->
            FilterChip(selected = tag in selected, onClick = TagToggleClick(onToggle, tag),
                label = { TagChipContent(tag in selected, tag)() }, colors = chipColors(tag in selected))
        }
    }
}

@Composable
internal fun RuleCheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Tapping the row calls onChange with the negated checked value, and the checkbox calls
    // onChange itself, so both report the new value; the row holds no state of its own.
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onChange)
        Text(label, color = themedTextPrimary(), fontSize = 13.sp)
    }
}

@Composable
internal fun RuleCheckRowCompact(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Compact form: not full width, with a 28dp checkbox and smaller text, so several fit side by
    // side.
    Row(Modifier.clickable { onChange(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onChange, Modifier.size(28.dp))
        Text(label, color = themedTextPrimary(), fontSize = 11.sp)
    }
}
