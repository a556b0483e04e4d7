/*
 * Shows a snapshot card for the ssSqbk part of the shared statsData state while its flag is true,
 * and a tap opens the stats route for module ss_sqbk.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.solrinex.app.model.StatsData
import com.solrinex.app.ui.theme.themedHitGreen

class HomeScreenItem14(
    private val showSsSqbk: State<Boolean>,
    private val statsData: State<StatsData?>,
    private val navController: NavController
) {
    @Composable
fun LazyItemScope.invoke() {
                // When the flag is false nothing is emitted, including the 8 dp spacer.
                if (showSsSqbk.value) {
                    val ssSqbkStatsData = statsData.value
                    ModuleSnapshotCard(
                        title = "🎲 神算子计划四肖",
                        stats = ssSqbkStatsData?.ssSqbk?.let {
                            // Fields are copied unchanged except warning, which becomes
                            // inDrawdown, and skips, which is fixed at 0; a null statsData or
                            // ssSqbk yields null stats for the card.
                            SnapshotStats(
                                total = it.total, hits = it.hits, misses = it.misses,
                                skips = 0, accuracy = it.accuracy,
                                inDrawdown = it.warning,
                                hitStreak = it.hitStreak, missStreak = it.missStreak
                            )
                        },
                        accentColor = themedHitGreen(),
                        onClick = { navController.navigate("stats?module=ss_sqbk") }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
}
}
