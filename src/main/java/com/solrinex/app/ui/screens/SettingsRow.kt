/*
 * A full-width settings row on a fixed light card background: the title takes the free width, an
 * optional one-line value sits to its right and an optional chevron closes the row, which taps
 * through to onClick.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary

/** A tappable row of the group detail page: title, the current value on the right and, if asked, a chevron. */
@Composable
internal fun SettingsRow(title: String, value: String, showChevron: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the padded edges are part of the tap target.
    Row(
        modifier = Modifier.fillMaxWidth().background(LightCardBackground)
            .clickable { onClick() }.padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = LightTextPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
        // The title has weight 1 and the value weight 1 without fill, so the value may grow to the
        // title's share but stays narrower when short, and a longer value is cut to one line with
        // an ellipsis. A blank value draws nothing, and the title then takes the whole free width.
        if (value.isNotBlank()) Text(value, color = LightTextSecondary, fontSize = 14.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
        if (showChevron) Text("›", color = LightTextSecondary, fontSize = 18.sp, modifier = Modifier.padding(start = 4.dp))
    }
}
