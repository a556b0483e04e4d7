/*
 * Builds the body of a dialog for one issue's prediction from parameters alone, keeping no state
 * of its own. A header shows the title, the issue number and a close button. Below it comes one
 * recommendation section, either zodiac chips marked against the draw or sorted number circles. A
 * hit/miss banner follows once the result is settled, then accuracy and streak figures from a
 * ModuleAccuracy. The only outward action is onDismiss, so showing and hiding the dialog is up to
 * the caller.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.Constants
import com.solrinex.app.model.ModuleAccuracy
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedHitGreen
import com.solrinex.app.ui.theme.themedMissRed

/**
 * Zodiacs take precedence over numbers, and if both lists are empty no recommendation section is
 * drawn. The banner and the stats block each appear independently, based on result and stats.
 */
@Composable
internal fun CurrentIssueDialogContent(
    title: String,
    issue: Int,
    zodiacs: List<String>,
    numbers: List<Int>,
    special: Int?,
    drawZodiac: String?,
    result: String?,
    stats: ModuleAccuracy?,
    textColor: Color,
    dimColor: Color,
    cardBg: Color,
    onDismiss: () -> Unit
) {
    Column(modifier = Modifier.padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = title, color = themedGoldPrimary(), fontSize = 20.sp, fontWeight = FontWeight.Black)
            Text(text = "第${issue}期", color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The close button only calls onDismiss. Nothing here hides the dialog itself.
            TextButton(onClick = onDismiss) { Text("✕", color = dimColor) }
        }

        Spacer(Modifier.height(16.dp))

        // A non-empty zodiac list hides any numbers passed alongside it. The numbers branch is
        // used only when zodiacs is empty.
        if (zodiacs.isNotEmpty()) {
            Text("推荐生肖", color = dimColor, fontSize = 14.sp)
            Spacer(Modifier.height(8.dp))
            // Use actual drawn zodiac if available, otherwise fallback to special number
            val actualZodiac = drawZodiac ?: (special?.let { Constants.getZodiac(it) } ?: "")
            // The hit zodiac comes from drawZodiac when it is given, and is otherwise derived from
            // special through Constants.getZodiac.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // When neither drawZodiac nor special is available, actualZodiac is empty and the
                // isNotEmpty guard stops any chip from being marked. Otherwise every chip equal to
                // it gets the green tint and a trailing " ✓", and all other chips use cardBg.
                zodiacs.forEach { z ->
                    val isHit = actualZodiac.isNotEmpty() && z == actualZodiac
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = if (isHit) themedHitGreen().copy(alpha = 0.2f) else cardBg,
                    ) {
                        Text(
                            text = "$z${if (isHit) " ✓" else ""}",
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                            color = if (isHit) themedHitGreen() else textColor,
                            fontSize = 16.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        } else if (numbers.isNotEmpty()) {
            Text("推荐号码", color = dimColor, fontSize = 14.sp)
            Spacer(Modifier.height(8.dp))
            // Sorting makes a new ascending list, so the order the caller passed in is not shown.
            // Duplicates are kept, and each one gets its own circle; for example [12, 3, 3]
            // renders as 3, 3, 12.
            val sortedNums = numbers.sorted()
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                sortedNums.forEach { n ->
                    Surface(
                        shape = CircleShape,
                        color = themedGoldPrimary().copy(alpha = 0.15f),
                    ) {
                        Text(
                            text = n.toString(),
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                            color = themedGoldPrimary(),
                            fontSize = 14.sp, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Verification result banner
        if (result != null && result != "pending") {
            // Only the exact string "hit" counts as a hit. Any other non-null value apart from
            // "pending" is shown as a miss in red.
            val isHit = result == "hit"
            val color = if (isHit) themedHitGreen() else themedMissRed()
            val labelText = if (isHit) "✅ 准" else "❌ 错"
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = color.copy(alpha = 0.15f),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = labelText,
                        color = color, fontSize = 18.sp, fontWeight = FontWeight.Black
                    )
                    // The drawn number and its details appear only when special is known. Without
                    // it the banner shows just the label.
                    if (special != null) {
                        Column(horizontalAlignment = Alignment.End) {
                            // The zodiac here uses the same precedence as the chips, with
                            // drawZodiac first and a value derived from special second.
                            Text("${drawZodiac ?: Constants.getZodiac(special)} $special", color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text(Constants.getWuxing(special), color = dimColor, fontSize = 11.sp)
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        // Stats
        if (stats != null) {
            HorizontalDivider(thickness = 0.5.dp, color = dimColor.copy(alpha = 0.2f))
            Spacer(Modifier.height(12.dp))
            Text("统计数据", color = dimColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                // String.format uses the default locale, so the decimal separator can vary by
                // device. For example, 42.857 renders as "42.9%" in an English locale.
                val accVal = String.format("%.1f%%", stats.accuracy)
                // The 40.0 threshold is inclusive, so 40.0 is shown green and 39.9 is shown red.
                val accColor = if (stats.accuracy >= 40.0) themedHitGreen() else themedMissRed()
                StatBox("准确率", accVal, accColor)
                // The total is computed here as hits plus misses. With 7 hits and 5 misses this
                // shows "7/12".
                StatBox("命中/总数", "${stats.hits}/${stats.hits + stats.misses}", textColor)
            }

            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                StatBox("最大连准", "${stats.maxHitStreak}", textColor)
                StatBox("最大连错", "${stats.maxMissStreak}", textColor)
                // The third box is always present. A current hit streak is checked before a miss
                // streak, and when both are zero the box reads 0 in dimColor.
                if (stats.hitStreak > 0) StatBox("当前连准", "${stats.hitStreak}", themedHitGreen())
                else if (stats.missStreak > 0) StatBox("当前连错", "${stats.missStreak}", themedMissRed())
                else StatBox("当前连准", "0", dimColor)
            }
        }
    }
}
