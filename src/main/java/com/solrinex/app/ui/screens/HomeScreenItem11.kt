/*
 * Shows one home-screen snapshot card for the view model's jqsSqptData flow, collected as Compose
 * state. The stats are rebuilt only when that value changes. Ready-made stats in the payload are
 * mapped directly; otherwise counts, accuracy and the current streak are derived from its groups.
 * Tapping the card opens the stats route for module jqs_sqpt.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.viewmodel.MainViewModel

class HomeScreenItem11(private val viewModel: MainViewModel, private val navController: NavController) {
    @Composable
fun LazyItemScope.invoke() {
                // ═══════ 金钱树三期平特 ═══════
                val jqsSqptData by viewModel.jqsSqptData.collectAsState()
                // The result is never null: when jqsSqptData itself is null, both branches fall to
                // an empty group list, giving zero counts, 0.0 accuracy and no streak.
                val jqsSqptStats = remember(jqsSqptData) {
                    val s = jqsSqptData?.stats
                    // Ready-made stats carry one streak plus its type, which is split here into
                    // hitStreak or missStreak; for example, streakType "miss" with streak 4 gives
                    // missStreak 4, hitStreak 0 and inDrawdown true.
                    if (s != null) SnapshotStats(
                        total = s.hits + s.misses, hits = s.hits, misses = s.misses, skips = 0,
                        accuracy = s.accuracy, inDrawdown = s.streakType == "miss" && s.streak >= 4,
                        hitStreak = if (s.streakType == "hit") s.streak else 0,
                        missStreak = if (s.streakType == "miss") s.streak else 0
                    ) else {
                        val groups = jqsSqptData?.groups ?: emptyList()
                        var hits = 0; var misses = 0
                        groups.forEach { when(it.result) { "hit" -> hits++; "miss" -> misses++ } }
                        val total = hits + misses
                        // Accuracy is a percentage, so 3 hits out of 4 gives 75.0; with no settled
                        // groups it is 0.0 rather than NaN.
                        val accuracy = if (total > 0) hits.toDouble()/total*100 else 0.0
                        // 计算当前连续命中/漏码（跳过开头的待开奖组）
                        var started = false; var streakType = ""
                        var hitStreak = 0; var missStreak = 0
                        // Pending groups before the first result are skipped. Counting then stops
                        // at a pending group, a change of result or an unknown result, so only one
                        // streak can be nonzero; for example, pending, hit, hit, miss gives
                        // hitStreak 2.
                        for (g in groups) {
                            when(g.result) {
                                "pending" -> if (started) break
                                "hit" -> {
                                    if (started && streakType != "hit") break
                                    hitStreak++; streakType = "hit"; started = true
                                }
                                "miss" -> {
                                    if (started && streakType != "miss") break
                                    missStreak++; streakType = "miss"; started = true
                                }
                                else -> break
                            }
                        }
                        SnapshotStats(total, hits, misses, 0, accuracy, missStreak >= 4, hitStreak, missStreak)
                    }
                }
                ModuleSnapshotCard(
                    title = "🍀 金钱树三期平特",
                    stats = jqsSqptStats,
                    accentColor = themedGoldPrimary(),
                    onClick = { navController.navigate("stats?module=jqs_sqpt") }
                )
                Spacer(modifier = Modifier.height(8.dp))
            }
}
