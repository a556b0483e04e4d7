/*
 * Draws the show-all toggle's label inside a row, reading the same MutableState that
 * LiuxiaoShowAllToggle flips, so the text recomposes whenever the flag changes.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

import com.solrinex.app.model.ModuleRecord
import com.solrinex.app.ui.theme.themedGoldPrimary

class LiuxiaoToggleLabel(
    private val records: List<ModuleRecord>,
    private val showAll: MutableState<Boolean>
) {
    @Composable
    fun RowScope.ToggleLabel() {
        Text(
            if (showAll.value) "收起" else "显示全部 (${records.size}期)",
            color = themedGoldPrimary(), fontSize = 13.sp
        )
    }
}
