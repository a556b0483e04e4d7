/*
 * Shows a snapshot card for the ssPingte part of the shared statsData state, only while its
 * visibility flag is true; tapping it opens the stats route for module ss_pingte.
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
import com.solrinex.app.ui.theme.themedWaveRed

class HomeScreenItem13(
    private val showSsPingte: State<Boolean>,
    private val statsData: State<StatsData?>,
    private val navController: NavController
) {
    @Composable
fun LazyItemScope.invoke() {
                // A false flag emits neither the card nor its spacer.
                if (showSsPingte.value) {
                    val ssPingteStatsData = statsData.value
                    ModuleSnapshotCard(
                        title = "🎯 神算子平特一肖",
                        stats = ssPingteStatsData?.ssPingte?.let {
                            // Maps the module's figures one to one, turning its warning flag into
                            // inDrawdown and fixing skips at 0; if statsData or its ssPingte part
                            // is null, the card gets null stats instead.
                            SnapshotStats(
                                total = it.total, hits = it.hits, misses = it.misses,
                                skips = 0, accuracy = it.accuracy,
                                inDrawdown = it.warning,
                                hitStreak = it.hitStreak, missStreak = it.missStreak
                            )
                        },
                        accentColor = themedWaveRed(),
                        onClick = { navController.navigate("stats?module=ss_pingte") }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
}
}
