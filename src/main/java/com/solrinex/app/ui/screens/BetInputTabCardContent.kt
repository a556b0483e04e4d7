/*
 * Renders the bet summary card from the pick-mode states, reading each one through the
 * betInputTabLambda readers. The bet type string picks both the heading and the body: sorted
 * numbers for "special_number", and one line per selected zodiac for any other type.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Summary card of the pick-mode bet: the bet type, one line per picked zodiac (with its numbers for
 * 特肖) or the picked numbers, and the total stake.
 */
@Composable
internal fun BetInputTabCardContent(
    dimColor: Color,
    textColor: Color,
    selectedBetType: MutableState<String>,
    selectedZodiacs: MutableState<Set<String>>,
    zodiacMap: MutableState<Map<String, List<Int>>>,
    selectedNumbers: MutableState<Set<Int>>,
    totalBet: Double,
    goldColor: Color,
) {
    val type = betInputTabLambda46(selectedBetType)
    Column(modifier = Modifier.padding(12.dp)) {
        Text(
            when (type) { "special_number" -> "特码"; "pingte_zodiac" -> "平特"; else -> "特肖" },
            color = dimColor, fontSize = 12.sp,
        )
        if (type == "special_number") {
            // Numbers are sorted ascending, formatted with RecordTwoDigitFormat and joined by
            // single spaces.
            Text(betInputTabLambda52(selectedNumbers).sorted().joinToString(" ", transform = RecordTwoDigitFormat), color = textColor, fontSize = 13.sp)
        } else {
            betInputTabLambda49(selectedZodiacs).forEach { z ->
                val nums = if (type == "special_zodiac") betInputTabLambda25(zodiacMap)[z].orEmpty() else emptyList()
                // trim removes the trailing space when there are no numbers, so "鼠 " becomes "鼠".
                Text("$z ${nums.joinToString(" ", transform = RecordTwoDigitFormat)}".trim(), color = textColor, fontSize = 13.sp)
            }
        }
        // toInt truncates, so a total of 12.9 is shown as ¥12.
        Text("合计 ¥${totalBet.toInt()}", color = goldColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
