/*
 * Shows the liuxiao snapshot card only when its flag is on, fed from the liuxiao part of the
 * shared StatsData state. Tapping it opens the stats route for that module.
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
import com.solrinex.app.ui.theme.themedGoldPrimary

@Composable
fun LazyItemScope.LiuxiaoCard(showLiuxiao: State<Boolean>, statsData: State<StatsData?>, navController: NavController) {
    // Returning early when hidden skips both the card and its spacer, leaving no gap.
    if (!showLiuxiao.value) return; val s = statsData.value?.liuxiao
    ModuleSnapshotCard("\uD83D\uDCDC \u8001\u9EC4\u5386\u516D\u8096",
        s?.let { SnapshotStats(it.total, it.hits, it.misses, 0, it.accuracy, it.warning, it.hitStreak, it.missStreak) },
        themedGoldPrimary()) { navController.navigate("stats?module=liuxiao") }
    Spacer(Modifier.height(8.dp))
}
