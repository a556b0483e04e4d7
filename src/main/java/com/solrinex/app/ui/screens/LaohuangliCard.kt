/*
 * Shows the laohuangli snapshot card only when its flag is on, fed from the laohuangli part of the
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
fun LazyItemScope.LaohuangliCard(showLaohuangli: State<Boolean>, statsData: State<StatsData?>, navController: NavController) {
    // Returning early when hidden skips both the card and the spacer, so no gap is left behind.
    if (!showLaohuangli.value) return; val s = statsData.value?.laohuangli
    ModuleSnapshotCard("\uD83C\uDFAF \u8001\u9EC4\u538624\u7801",
        s?.let { SnapshotStats(it.total, it.hits, it.misses, 0, it.accuracy, it.warning, it.hitStreak, it.missStreak) },
        themedGoldPrimary()) { navController.navigate("stats?module=laohuangli") }
    Spacer(Modifier.height(8.dp))
}
