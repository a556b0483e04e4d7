/*
 * Draws the previous-page label, coloured gold when an earlier page exists and faded secondary
 * text otherwise.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedTextSecondary

@Composable
internal fun RowScope.DrawHistoryPrevPageLabel(page: MutableIntState) {
    // Reading page.intValue here recomposes the label whenever the page changes. At page 0 the
    // colour switches to the 30% alpha variant.
    val prevColor = if (page.intValue > 0) themedGoldPrimary()
        else themedTextSecondary().copy(alpha = 0.3f)
    Text("‹ 上一页", color = prevColor, fontSize = 13.sp)
}
