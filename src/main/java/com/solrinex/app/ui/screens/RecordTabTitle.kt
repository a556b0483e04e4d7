/*
 * Renders one tab label; reading the shared selection state during composition makes it restyle
 * whenever another tab is picked.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class RecordTabTitle(private val title: String, private val index: Int, private val selectedTab: MutableState<Int>) {
    @Composable
    operator fun invoke() {
        // Bold only while this tab's index is the selected one.
        Text(title, fontSize = 14.sp, fontWeight = if (selectedTab.value == index) FontWeight.Bold else FontWeight.Normal)
    }
}
