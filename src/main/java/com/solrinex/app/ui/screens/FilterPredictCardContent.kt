/*
 * Draws a number-filter card that adds to an existing column: a gradient header with a clear
 * button, five groups of toggle tags, and a result area. Each tag group reads one of five sets
 * held in caller-owned MutableState objects and writes back a new set when a tag is tapped. The
 * card shows filterResult as passed in and does not derive it from the selections, so the caller
 * must recompute it when the sets change. While every set is empty, a hint replaces the result
 * area.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedSeriesGradEnd
import com.solrinex.app.ui.theme.themedSeriesGradStart
import com.solrinex.app.ui.theme.themedTextDim
import com.solrinex.app.ui.theme.themedWaveBlue
import com.solrinex.app.ui.theme.themedWaveGreen
import com.solrinex.app.ui.theme.themedWaveRed

@Composable
internal fun ColumnScope.FilterPredictCardContent(
    zodiacs: List<String>, filterResult: List<Int>, lunarYear: Int,
    selectedZodiacs: MutableState<Set<String>>, selectedColors: MutableState<Set<String>>,
    selectedOEs: MutableState<Set<String>>, selectedSizes: MutableState<Set<String>>,
    selectedCombos: MutableState<Set<String>>, clipboard: ClipboardManager
) {
    Column(Modifier.padding(12.dp)) {
        Row(
            Modifier.fillMaxWidth()
                .background(brush = Brush.horizontalGradient(listOf(themedSeriesGradStart(), themedSeriesGradEnd())))
                .clip(RoundedCornerShape(10.dp)).padding(horizontal = 12.dp, vertical = 8.dp),
            Arrangement.SpaceBetween, Alignment.CenterVertically
        ) {
            Text("🔍 号码筛选", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
            // Clearing resets all five sets together, so the emptiness check further down becomes
            // true again and the result area falls back to the hint.
            TextButton({ selectedZodiacs.value = emptySet(); selectedColors.value = emptySet();
                selectedOEs.value = emptySet(); selectedSizes.value = emptySet(); selectedCombos.value = emptySet() }) {
                Text("清除", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = Color.White)
            }
        }
        // Toggling builds a new set instead of changing the old one, and assigning it to .value
        // updates the composables that read it. For example, a selection of {"鼠"} becomes empty
        // after tapping "鼠" again, and becomes {"鼠", "牛"} after tapping "牛".
        FilterTagGroup("生肖", zodiacs, selectedZodiacs.value) { z ->
            selectedZodiacs.value = if (z in selectedZodiacs.value) selectedZodiacs.value - z else selectedZodiacs.value + z }
        Spacer(Modifier.height(8.dp))
        // Each colour option pairs a label with a theme colour for its tag, but only the label
        // string is stored in selectedColors.
        FilterColorGroup("波色", listOf("红波" to themedWaveRed(), "蓝波" to themedWaveBlue(), "绿波" to themedWaveGreen()),
            selectedColors.value) { c -> selectedColors.value = if (c in selectedColors.value) selectedColors.value - c else selectedColors.value + c }
        Spacer(Modifier.height(8.dp))
        // These three small groups share a column with 6dp between rows; their selections are kept
        // independent of each other, including the combined size-and-parity tags.
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterSmallGroup("单双", listOf("单", "双"), selectedOEs.value) { o ->
                selectedOEs.value = if (o in selectedOEs.value) selectedOEs.value - o else selectedOEs.value + o }
            FilterSmallGroup("大小", listOf("大", "小"), selectedSizes.value) { s ->
                selectedSizes.value = if (s in selectedSizes.value) selectedSizes.value - s else selectedSizes.value + s }
            FilterSmallGroup("组合", listOf("大单", "大双", "小单", "小双"), selectedCombos.value) { c ->
                selectedCombos.value = if (c in selectedCombos.value) selectedCombos.value - c else selectedCombos.value + c }
        }
        Spacer(Modifier.height(12.dp))
        // Results appear as soon as any one of the five sets holds a tag, so an all-empty
        // selection never shows a count or grid.
        if (selectedZodiacs.value.isEmpty() && selectedColors.value.isEmpty() &&
            selectedOEs.value.isEmpty() && selectedSizes.value.isEmpty() && selectedCombos.value.isEmpty()
        ) {
            Text("选择上方条件开始筛选", color = themedTextDim(), fontSize = 13.sp, modifier = Modifier.padding(vertical = 8.dp))
        } else {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                // The count is simply the size of filterResult, so it matches the list that the
                // copy button and the grid below use.
                Text("匹配 ${filterResult.size} 个号码", color = themedGoldPrimary(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // Copies the matching numbers as one comma-separated string, so a result of [3,
                // 15, 27] is placed on the clipboard as "3,15,27".
                Button({ clipboard.setText(AnnotatedString(filterResult.joinToString(","))) },
                    colors = ButtonDefaults.buttonColors(containerColor = themedGoldPrimary().copy(alpha = 0.15f)),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 2.dp)) {
                    Text("复制", fontSize = 11.sp, color = themedGoldPrimary(), fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(8.dp))
            // The grid gets the same filterResult list and the lunar year that the caller
            // supplied, plus fixed layout arguments.
            NumberBallGrid(filterResult, 36, 13, 10, lunarYear, 7)
        }
    }
}
