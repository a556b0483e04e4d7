/*
 * Builds a settings switch row on the fixed light card background: a label, an optional
 * description under it, and a Switch at the end whose state comes entirely from the caller. The
 * two short overloads only reorder the arguments and pass an empty description when there is none,
 * so all three render through the first.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary

/** Switch row of the settings pages (moved here from GroupManageScreen.kt so the group detail page shares it). */
@Composable
fun SwitchRow(label: String, desc: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The checked track uses this fixed colour, not the theme's LightGoldPrimary. The name is
    // local only.
    val gold = Color(0xFF07C160)
    // Only the Switch reacts to taps; the row itself has no click handler.
    Row(
        modifier = Modifier.fillMaxWidth().background(LightCardBackground)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives the text column all the width the Switch does not use, so long labels
        // wrap instead of pushing the Switch off.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = LightTextPrimary, fontSize = 15.sp)
            // A blank desc omits the second line entirely, including its top padding.
            if (desc.isNotBlank()) Text(desc, color = LightTextSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
        }
        // checked is not held here: the Switch shows the caller's value and reports changes
        // through onCheckedChange, so the caller must update its state for the toggle to move.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = gold)
        )
    }
}

/** The form without a description (MuteRowItem, PinnedSwitchItem, SavedSwitchItem). */
@Composable
fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) = SwitchRow(label, "", checked, onCheckedChange)

/** The form with the description last (ShowNicknameToggleItem). */
@Composable
fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit, desc: String) = SwitchRow(label, desc, checked, onChange)
