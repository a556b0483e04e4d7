/*
 * Draws three equal-width stat cards in a row within a lazy list item, then a 14dp gap before the
 * next item. The total card reads the size of the draw list held in State, so it recomposes
 * whenever that list changes. The other two cards take the entries from the hotCold pair as given.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solrinex.app.model.Draw
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedHitGreen
import com.solrinex.app.ui.theme.themedMissRed

// Total draw count plus the hottest and coldest zodiac, shown as "name(count)" or "--" when unknown.
@Composable
fun LazyItemScope.HomeStatsRow(
    hotCold: Pair<Map.Entry<String, Int>?, Map.Entry<String, Int>?>,
    allDraws: State<List<Draw>>
) {
    // spacedBy puts 8dp between the cards, and each weight(1f) splits the remaining width evenly.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        HomeStatCard(Modifier.weight(1f), "\u603B\u671F\u6570", allDraws.value.size.toString(), themedGoldPrimary())
        HomeStatCard(Modifier.weight(1f), "\u6700\u70ED\u751F\u8096",
            hotCold.first?.let { "${it.key}(${it.value}\u6B21)" } ?: "--", themedHitGreen())
        HomeStatCard(Modifier.weight(1f), "\u6700\u51B7\u751F\u8096",
            hotCold.second?.let { "${it.key}(${it.value}\u6B21)" } ?: "--", themedMissRed())
    }
    Spacer(Modifier.height(14.dp))
}
