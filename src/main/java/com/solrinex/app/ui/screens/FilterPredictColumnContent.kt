/*
 * Builds the number-prediction panel. The user picks a trend bias, an exclude-period count, a
 * zodiac count, rule switches and free-text exclusions, and on demand everything is handed to
 * MainViewModel.filterPredict. The class holds no state of its own: each setting is a State passed
 * in by the caller, so values survive as long as the caller keeps those holders. Only the
 * exclude-period count is read-only here and changes through the view model. The returned pair of
 * kept and excluded numbers is stored in predictionResult and rendered below the button until the
 * next prediction replaces it.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.ui.theme.themedCardBorder
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedTextDim
import com.solrinex.app.ui.theme.themedTextPrimary
import com.solrinex.app.ui.theme.themedTextSecondary
import com.solrinex.app.viewmodel.MainViewModel

/**
 * Bundles the caller's state holders so the composable below can read and write them directly.
 * lunarYear is a plain Int, so a new year needs a new instance. clipboard receives the copied
 * candidate list.
 */
class FilterPredictColumnContent(
    private val trendMode: MutableState<String>, private val viewModel: MainViewModel,
    private val excludePeriods: State<Int>,
    private val zodiacCount: MutableState<Int>,
    private val ruleExcludeSpecial: MutableState<Boolean>,
    private val ruleExcludeAll: MutableState<Boolean>,
    private val ruleExcludeSameZodiac: MutableState<Boolean>,
    private val ruleOddOnly: MutableState<Boolean>,
    private val ruleEvenOnly: MutableState<Boolean>,
    private val ruleBigOnly: MutableState<Boolean>,
    private val ruleSmallOnly: MutableState<Boolean>,
    private val manualExcludeText: MutableState<String>,
    private val predictionResult: MutableState<Pair<List<Int>, List<Int>>?>,
    private val lunarYear: Int,
    private val clipboard: ClipboardManager
) {
    /**
     * The opt-in covers the experimental ExposedDropdownMenuBox and menuAnchor calls. As a member
     * extension, invoke needs both an instance of this class and a ColumnScope receiver, so it is
     * called from within a Column's content.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun ColumnScope.invoke() {
        Column(Modifier.padding(12.dp)) {
            Text("🎯 号码预测", color = themedGoldPrimary(), fontSize = 18.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(10.dp))

            // ═══════ 1. 热码/冷码/近期 — 一行 ═══════
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("偏向:", color = themedTextSecondary(), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The three chips share one string key: each click stores its key and each chip is
                // selected only while the key matches. If trendMode holds any other string, no
                // chip shows as selected.
                FilterChip(selected = trendMode.value == "recent", onClick = { trendMode.value = "recent" },
                    label = { Text("近期", fontWeight = FontWeight.Bold) },
                    colors = chipColors(trendMode.value == "recent"))
                FilterChip(selected = trendMode.value == "hot", onClick = { trendMode.value = "hot" },
                    label = { Text("热码", fontWeight = FontWeight.Bold) },
                    colors = chipColors(trendMode.value == "hot"))
                FilterChip(selected = trendMode.value == "cold", onClick = { trendMode.value = "cold" },
                    label = { Text("冷码", fontWeight = FontWeight.Bold) },
                    colors = chipColors(trendMode.value == "cold"))
            }
            Spacer(Modifier.height(8.dp))

            // ═══════ 2. 排除期数 + 取N个生肖 — 一行 ═══════
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("排除:", color = themedTextSecondary(), fontSize = 13.sp)
                // excludePeriods is a read-only State, so both buttons ask the view model for
                // current value minus or plus one. The number shown in between is whatever that
                // State holds after the call; any range limit is up to setExcludePeriods.
                Surface(Modifier.size(28.dp).clickable { viewModel.setExcludePeriods(excludePeriods.value - 1) }, shape = CircleShape, color = themedGoldPrimary().copy(0.15f)) {
                    Box(contentAlignment = Alignment.Center) { Text("−", color = themedGoldPrimary(), fontSize = 16.sp, fontWeight = FontWeight.Bold) }
                }
                Text("${excludePeriods.value}", color = themedGoldPrimary(), fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(28.dp), textAlign = TextAlign.Center)
                Surface(Modifier.size(28.dp).clickable { viewModel.setExcludePeriods(excludePeriods.value + 1) }, shape = CircleShape, color = themedGoldPrimary().copy(0.15f)) {
                    Box(contentAlignment = Alignment.Center) { Text("+", color = themedGoldPrimary(), fontSize = 16.sp, fontWeight = FontWeight.Bold) }
                }
                Text("期", color = themedTextSecondary(), fontSize = 13.sp)
                Spacer(Modifier.width(8.dp))
                Text("取", color = themedTextSecondary(), fontSize = 13.sp)
                // The open/closed flag is remembered locally rather than passed in, so it resets
                // if this row leaves composition.
                var zodiacExpanded by remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(expanded = zodiacExpanded, onExpandedChange = { zodiacExpanded = it }) {
                    // The field is read-only with a no-op change handler, so the count can only
                    // come from the menu items below.
                    OutlinedTextField(
                        value = "${zodiacCount.value}",
                        onValueChange = {},
                        readOnly = true,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = zodiacExpanded) },
                        modifier = Modifier.menuAnchor(androidx.compose.material3.ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled = true).width(64.dp),
                        textStyle = TextStyle(color = themedTextPrimary(), fontSize = 13.sp),
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = themedGoldPrimary(), unfocusedBorderColor = themedCardBorder())
                    )
                    ExposedDropdownMenu(expanded = zodiacExpanded, onDismissRequest = { zodiacExpanded = false }) {
                        // Offers exactly 1 through 6. Choosing one stores it in zodiacCount and
                        // closes the menu in the same click.
                        for (n in 1..6) {
                            DropdownMenuItem(text = { Text("$n") }, onClick = { zodiacCount.value = n; zodiacExpanded = false })
                        }
                    }
                }
                Text("个生肖", color = themedTextSecondary(), fontSize = 13.sp)
            }
            Spacer(Modifier.height(8.dp))

            // ═══════ 3. 规则勾选 ═══════
            Column(Modifier) {
                // Each row writes straight into its own MutableState. The flags are only read when
                // the predict button is pressed, so toggling a rule does not refresh an existing
                // result.
                RuleCheckRow(
                    "排除已开特数",
                    ruleExcludeSpecial.value,
                    { ruleExcludeSpecial.value = it }
                )
                RuleCheckRow("排除所有已开号码", ruleExcludeAll.value, { ruleExcludeAll.value = it })
                RuleCheckRow("排除连期同生肖", ruleExcludeSameZodiac.value, { ruleExcludeSameZodiac.value = it })

                // ═══════ 4. 筛选模式 ═══════
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The four filters are independent booleans. Nothing here stops odd and even,
                    // or big and small, being checked together; filterPredict receives all four
                    // flags exactly as set.
                    RuleCheckRowCompact("只选单数", ruleOddOnly.value, { ruleOddOnly.value = it })
                    RuleCheckRowCompact("只选双数", ruleEvenOnly.value, { ruleEvenOnly.value = it })
                    RuleCheckRowCompact("只选大数", ruleBigOnly.value, { ruleBigOnly.value = it })
                    RuleCheckRowCompact("只选小数", ruleSmallOnly.value, { ruleSmallOnly.value = it })
                }
            }
            Spacer(Modifier.height(8.dp))

            // ═══════ 5. 手动排除 ═══════
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("手动排除:", color = themedTextSecondary(), fontSize = 12.sp)
                // The text is kept raw and passed unparsed to filterPredict. The placeholder shows
                // space-separated numbers as the expected form.
                OutlinedTextField(manualExcludeText.value, { manualExcludeText.value = it },
                    modifier = Modifier.weight(1f).height(40.dp),
                    textStyle = LocalTextStyle.current.copy(color = themedTextPrimary(), fontSize = 12.sp),
                    placeholder = { Text("1 2 3", fontSize = 12.sp) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = themedGoldPrimary(), unfocusedBorderColor = themedCardBorder())
                )
                // Clears only the typed exclusions; a result already shown stays until the next
                // prediction.
                OutlinedButton(onClick = { manualExcludeText.value = "" },
                    modifier = Modifier.height(36.dp),
                    contentPadding = PaddingValues(8.dp, 2.dp)) { Text("取消") }
            }
            Spacer(Modifier.height(10.dp))

            // ═══════ 8. 开始预测 ═══════
            Button(onClick = {
                predictionResult.value = viewModel.filterPredict(
                    trendMode = trendMode.value,
                    zodiacCount = zodiacCount.value,
                    excludeSpecial = ruleExcludeSpecial.value,
                    excludeAll = ruleExcludeAll.value,
                    excludePeriods = excludePeriods.value,
                    excludeSameZodiac = ruleExcludeSameZodiac.value,
                    oddOnly = ruleOddOnly.value,
                    evenOnly = ruleEvenOnly.value,
                    bigOnly = ruleBigOnly.value,
                    smallOnly = ruleSmallOnly.value,
                    manualExclude = manualExcludeText.value
                )
            }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = themedGoldPrimary().copy(0.2f))) { Text("开始预测") }

            // ═══════ 结果 ═══════
            predictionResult.value?.let { (kept, excluded) ->
                Spacer(Modifier.height(14.dp))
                // An empty kept list hides the header, copy button and grid, while the excluded
                // line below can still appear.
                if (kept.isNotEmpty()) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("候选号码（${kept.size}个）", color = themedGoldPrimary(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // The clipboard text is sorted ascending and space-joined, for example
                        // kept [12, 3, 45] copies as "3 12 45", independent of the zodiac order
                        // used for display.
                        Button(onClick = { clipboard.setText(AnnotatedString(kept.sorted().joinToString(" "))) }, colors = ButtonDefaults.buttonColors(containerColor = themedGoldPrimary().copy(0.15f)), contentPadding = PaddingValues(10.dp, 2.dp)) { Text("复制") }
                    }
                    // sortedBy is stable, so numbers that share a zodiac index keep their relative
                    // order from kept.
                    Spacer(Modifier.height(8.dp))
                    // Ordered by zodiac of the given lunar year
                    NumberBallGrid(kept.sortedBy { getZodiacIndex(it, lunarYear) }, 40, 14, 11, lunarYear, 7)
                }
                // Excluded numbers are listed ascending as one dimmed line, shown even when no
                // candidates remain.
                if (excluded.isNotEmpty()) { Spacer(Modifier.height(10.dp)); Text("已排除: ${excluded.sorted().joinToString(" ")}", color = themedTextDim(), fontSize = 11.sp) }
            }
        }
    }
}
