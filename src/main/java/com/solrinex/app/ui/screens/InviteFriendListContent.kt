/*
 * Fills a lazy list with one checkable row for each friend whose id is not in existingIds. Tapping
 * a row adds the friend's id to the shared selected state list, or removes it if present. Because
 * selected is snapshot state, the row's check glyph recomposes after each toggle.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.Friend

internal class InviteFriendListContent(
    private val friends: List<Friend>,
    private val existingIds: Set<Int>,
    private val selected: SnapshotStateList<Int>,
    private val textColor: Color
) : Function1<LazyListScope, Unit> {
    override fun invoke(
        lazyListScope: LazyListScope
    ) {
        // The filtering runs on every invocation, and item indices below refer to this filtered
        // list, not to friends.
        val filtered = friends.filter { it.id !in existingIds }
        // Passing a null key and a null content type keys items by position.
        lazyListScope.items(
            filtered.size,
            null,
            { null }
        ) { idx ->
            val f = filtered[idx]
            // Read during composition, so the glyph choice follows changes to selected.
            val checked = f.id in selected
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Toggle this friend in the invite selection
                        if (f.id in selected) selected.remove(f.id) else selected.add(f.id)
                    }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    if (checked) "\u2611\uFE0F" else "\u2B1C",
                    fontSize = 16.sp
                )
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the nickname the row width left over after the glyph and
                // spacer.
                Text(f.nickname, color = textColor, fontSize = 14.sp, modifier = Modifier.weight(1f))
            }
        }
    }
}
