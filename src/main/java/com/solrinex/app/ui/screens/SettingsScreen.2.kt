package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.ColumnScope
import com.solrinex.app.ui.theme.themedCardBackground
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedMissRed
import com.solrinex.app.ui.theme.themedTextDim

// Expandable settings card: a tappable header row with a title, an optional subtitle and an
// arrow, and a content column shown only while expanded.
@Composable
private fun ExpandableSettingsCard(
    title: String,
    defaultExpanded: Boolean = false,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Without a key, remember reads defaultExpanded only on first composition, so later changes to
    // it never reset a card the user has toggled. Plain remember also loses the state when the
    // composition is rebuilt, for example on a configuration change.
    var expanded by remember { mutableStateOf(defaultExpanded) }

    // Clipping before the backgrounds rounds the corners of both the card fill and the header's
    // red fill.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(themedCardBackground()),
    ) {
        // Header row — always visible; tapping toggles the section
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded }
                .background(themedMissRed())
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight takes the leftover width, so a long title wraps instead of pushing the arrow
            // off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = themedGoldPrimary(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                if (subtitle != null) {
                    Text(text = subtitle, color = themedTextDim(), fontSize = 12.sp)
                }
            }
            Text(
                text = if (expanded) "▼" else "▶",
                color = themedTextDim(),
                fontSize = 14.sp,
            )
        }

        // Collapsible body
        if (expanded) {
            // The two paddings add up, giving 4dp on top and 16dp (4 + 12) on the bottom.
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 4.dp)
                    .padding(bottom = 12.dp),
                content = content,
            )
        }
    }
}
