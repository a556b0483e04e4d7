/*
 * Renders one issue's card in a lazy list from a JSON record. It reads the issue number, status,
 * totals, result and bets, and derives the deduplicated raw bet lines. It then hands these, the
 * expansion map and the delete-dialog states to PeriodStatsCardContent. The card is drawn at 80%
 * alpha when the issue equals todayIssue. Expansion state lives in expandedIssues keyed by issue
 * number, so it is shared across items and recompositions.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import org.json.JSONObject

class IssueItemContent(
    private val items: List<JSONObject>,
    private val expandedIssues: SnapshotStateMap<Int, Boolean>,
    private val todayIssue: Int,
    private val cardColor: Color,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val goldColor: Color,
    private val dimColor: Color,
    private val textColor: Color,
    private val onEditBet: (String, Int) -> Unit,
    private val deleteIssueDelegate: MutableState<Int>,
    private val showDeleteDialogDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items; an out-of-range index throws.
        val item = items[i]
        // optInt yields 0 when the issue key is missing, so such records share key 0 in
        // expandedIssues and count as current when todayIssue is 0.
        val issue = item.optInt("issue")
        val status = item.optString("status")
        val totalBet = item.optDouble("total_bet", 0.0)
        val totalWin = item.optDouble("total_win", 0.0)
        val netProfit = item.optDouble("net_profit", 0.0)
        // Issues absent from the map start collapsed.
        val isExpanded = expandedIssues[issue] ?: false
        val result = item.optJSONObject("result")
        val bets = item.optJSONArray("bets")

        val isCurrentIssue = issue == todayIssue

        // Keeps only non-empty raw strings and drops duplicates in first-seen order; for example,
        // raws "a", "", "a", "b" give "a", "b".
        val rawBets = if (bets != null && bets.length() > 0) {
            (0 until bets.length()).mapNotNull { j ->
                bets.getJSONObject(j).optString("raw", "").ifEmpty { null }
            }.distinct()
        } else emptyList()
        // formatRawText is applied per line, keeping the same order and count, and both the
        // formatted and the unformatted lists are passed on.
        val formattedRaws = rawBets.map { formatRawText(it) }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = if (isCurrentIssue) cardColor.copy(alpha = 0.8f) else cardColor)
        ) {
            PeriodStatsCardContent(
                isExpanded = isExpanded,
                isCurrentIssue = isCurrentIssue,
                formattedRaws = formattedRaws,
                clipboardManager = clipboardManager,
                context = context,
                expandedIssues = expandedIssues,
                issue = issue,
                goldColor = goldColor,
                status = status,
                totalBet = totalBet,
                totalWin = totalWin,
                netProfit = netProfit,
                dimColor = dimColor,
                textColor = textColor,
                bet = item,
                result = result,
                betsArr = bets,
                raws = rawBets,
                onEditBet = onEditBet,
                deleteIssueState = deleteIssueDelegate,
                showDeleteDialogState = showDeleteDialogDelegate
            )
        }
    }
}
