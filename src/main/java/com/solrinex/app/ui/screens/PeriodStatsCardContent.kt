/*
 * Renders one betting period's card inside a column: a clickable header row with the issue number,
 * an optional current-period tag, a status badge, the bet and win summary, and the formatted bet
 * numbers, then an animated details section. Tapping the header copies the formatted numbers to
 * the clipboard and flips this issue's entry in the shared expandedIssues map, and the caller
 * passes the updated value back as isExpanded. For judged periods the badge combines the bet's hit
 * flag with a per-raw hit map built from the result or bet arrays. In the details, edit hands the
 * joined raw lines and the issue to onEditBet, while delete only writes the issue into
 * deleteIssueState and raises showDeleteDialogState, leaving confirmation to whatever observes
 * those states.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.theme.themedMissRed
import org.json.JSONArray
import org.json.JSONObject

/**
 * 期数卡片内容
 */
@Composable
internal fun ColumnScope.PeriodStatsCardContent(
    isExpanded: Boolean,
    isCurrentIssue: Boolean,
    formattedRaws: List<String>,
    clipboardManager: ClipboardManager,
    context: Context,
    expandedIssues: SnapshotStateMap<Int, Boolean>,
    issue: Int,
    goldColor: Color,
    status: String,
    totalBet: Double,
    totalWin: Double,
    netProfit: Double,
    dimColor: Color,
    textColor: Color,
    bet: JSONObject,
    result: JSONObject?,
    betsArr: JSONArray?,
    raws: List<String>,
    onEditBet: (String, Int) -> Unit,
    deleteIssueState: MutableState<Int>,
    showDeleteDialogState: MutableState<Boolean>,
) {
    // 单卡片：头部 + 投注详情 可折叠
    Column(modifier = Modifier.padding(12.dp)) {
        // 头部行 — 点击复制号码 + 展开/收起
        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                // The copied text is the formatted lines joined with newlines. An empty list gives
                // an empty string, so nothing is copied and no toast shows, but the expand toggle
                // below still runs.
                val plainRaws = formattedRaws.joinToString("\n")
                if (plainRaws.isNotEmpty()) {
                    clipboardManager.setText(AnnotatedString(plainRaws))
                    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
                }
                // Toggles from the passed-in isExpanded rather than reading the map, so an issue
                // missing from the map becomes true after the first tap when isExpanded was false.
                expandedIssues[issue] = !isExpanded
            },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all remaining width, which keeps the expand arrow
            // pinned at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // 期号 + 今标签
                    Text(
                        text = "第${issue}期",
                        fontSize = 16.sp, fontWeight = FontWeight.Bold,
                        color = textColor,
                    )
                    // The spacer sits inside the branch, so no extra gap is left when the tag is
                    // hidden.
                    if (isCurrentIssue) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = "今",
                            fontSize = 11.sp, fontWeight = FontWeight.Bold,
                            color = goldColor,
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(goldColor.copy(alpha = 0.2f))
                                .padding(horizontal = 4.dp, vertical = 1.dp),
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))

                    // 击中标签 — 按判定数据(hit、注单命中情况)判断
                    if (status == "judged") {
                        // hit defaults to 0 when absent, which sends the badge decision below to
                        // its last branch.
                        val betHit = bet.optInt("hit", 0)
                        val totalWinVal = bet.optDouble("total_win", 0.0)
                        val totalBetVal = bet.optDouble("total_bet", 0.0)

                        // 取开奖注单: result.bets → result.judged_bets → betsArr
                        val judgedBetsArr: JSONArray? = result?.optJSONArray("bets")
                            ?: result?.optJSONArray("judged_bets") ?: betsArr
                        // Maps each raw string to whether any judged entry with that raw hit.
                        // Duplicates are OR-merged, so entries "A" false and "A" true give
                        // {A=true}, and entries with an empty or missing raw are skipped.
                        val withResults = mutableMapOf<String, Boolean>()
                        judgedBetsArr?.let {
                            for (j in 0 until it.length()) {
                                // org.json's getJSONObject throws if an element is not an object,
                                // so one malformed entry stops this loop.
                                val judgedBet = it.getJSONObject(j)
                                val raw = judgedBet.optString("raw", "")
                                val hit = judgedBet.optBoolean("hit", false)
                                if (raw.isNotEmpty()) {
                                    withResults[raw] = (withResults[raw] == true) || hit
                                }
                            }
                        }
                        // Clamped to at least 1, so an empty or missing array still gives a count
                        // of one while hitCount stays 0.
                        val totalCount = maxOf(withResults.size, 1)
                        val hitCount = withResults.count { it.value }

                        // 判定：全中 / 有中 / 未中
                        when {
                            // With betHit 1 and no judged raws, totalCount is 1, so the first
                            // badge shows even though hitCount is 0. With 3 raws of which 2 hit,
                            // totalCount is 3 and hitCount is 2, so the second badge shows. betHit
                            // 0 always gives the third badge, whatever the per-raw hits are.
                            betHit == 1 && (totalCount == 1 || hitCount == totalCount) ->
                                Surface(shape = RoundedCornerShape(4.dp), color = themedMissRed()) {
                                    // The first badge takes its background from the theme through
                                    // themedMissRed, while the other two use fixed colors.
                                    Text("\u5168\u4E2D", color = Color.White, fontSize = 10.sp, modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp))
                                }
                            betHit == 1 ->
                                Surface(shape = RoundedCornerShape(4.dp), color = Color(0xFF1976D2)) {
                                    Text("\u6709\u4E2D", color = Color.White, fontSize = 10.sp, modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp))
                                }
                            else ->
                                Surface(shape = RoundedCornerShape(4.dp), color = Color(0xFF888888)) {
                                    Text("\u672A\u4E2D", color = Color.White, fontSize = 10.sp, modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp))
                                }
                        }
                    } else if (status == "pending") {
                        // Any status other than judged or pending shows no badge at all.
                        Text("待开奖", fontSize = 12.sp, color = dimColor)
                    }
                }

                // 投注总金额 → 中奖总额 (净盈利)
                if (status == "judged") {
                    // Amounts are truncated with toInt(), so 12.9 shows as 12. The open
                    // parenthesis is closed after the styled net amount is appended.
                    val winText = "投 ¥${totalBet.toInt()} → 赢 ¥${totalWin.toInt()}(净"
                    // Zero counts as non-negative and shows as "+0". Because of truncation, a
                    // netProfit of -0.5 fails the sign test but toInt() gives 0, so it shows as
                    // "0" with no sign.
                    val netText = if (netProfit >= 0) "+${netProfit.toInt()}" else "${netProfit.toInt()}"
                    // The net amount gets one of two fixed colors, chosen by the same sign test as
                    // its text.
                    val netColor = if (netProfit >= 0) Color(0xFFFF4444) else Color(0xFF4CAF50)
                    buildAnnotatedString {
                        append(winText)
                        withStyle(SpanStyle(color = netColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)) {
                            append(netText)
                        }
                        append(")")
                    }.let { anno ->
                        Text(text = anno, color = dimColor, fontSize = 12.sp)
                    }
                } else {
                    // Pending and any other non-judged status show only the bet total, also
                    // truncated.
                    Text(
                        text = "投 ¥${totalBet.toInt()} → 待开奖",
                        color = dimColor, fontSize = 12.sp,
                    )
                }

                // 投注号码
                if (formattedRaws.isNotEmpty()) {
                    // This is the same joined text that the header click copies.
                    Text(
                        text = formattedRaws.joinToString("\n"),
                        color = textColor.copy(alpha = 0.7f),
                        fontSize = 11.sp,
                    )
                }
            }

            // 展开指示
            Text(
                text = if (isExpanded) "▼" else "▶",
                color = goldColor, fontSize = 14.sp,
            )
        }

        // 详情区
        AnimatedVisibility(
            visible = isExpanded,
            enter = expandVertically(),
            exit = shrinkVertically(),
        ) {
            Column(modifier = Modifier.padding(top = 8.dp)) {
                // The details list the unformatted raws, one Text per entry, unlike the header,
                // which shows formattedRaws.
                raws.forEach { raw ->
                    Text(text = raw, color = textColor, fontSize = 12.sp)
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Edit passes the raws joined by newlines, not formattedRaws, along with the
                    // issue number.
                    TextButton(onClick = { onEditBet(raws.joinToString("\n"), issue) }) {
                        Text("修改", color = goldColor, fontSize = 12.sp)
                    }
                    // The target issue is stored before the dialog flag is raised, so whatever
                    // reacts to the flag reads the right issue.
                    TextButton(onClick = {
                        deleteIssueState.value = issue
                        showDeleteDialogState.value = true
                    }) {
                        Text("删除", color = dimColor, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
