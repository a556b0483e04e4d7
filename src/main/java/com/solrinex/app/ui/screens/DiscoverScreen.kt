/*
 * Builds a pull-to-refresh screen holding a column of three tappable rows and a centered note
 * below them. DiscoverScreen owns the refreshing flag and passes its theme colors down to
 * DiscoverRow, which lays out an icon, a title and a chevron. A pull launches a coroutine that
 * raises the flag, calls the caller's onRefresh, waits, then lowers the flag.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiscoverScreen(
    cardColor: Color = MaterialTheme.colorScheme.surface, textColor: Color = MaterialTheme.colorScheme.onSurface, dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant, goldColor: Color = MaterialTheme.colorScheme.primary,
    onRefresh: () -> Unit = {}
) {
    val scope = rememberCoroutineScope()
    // Held in remember, so it survives recomposition but resets when the screen leaves
    // composition; PullToRefreshBox reads it to show or hide its indicator.
    var refreshing by remember { mutableStateOf(false) }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = {
            scope.launch {
                // The flag is set before onRefresh, so the indicator appears at once. onRefresh
                // runs inline in this coroutine, so the spinner lasts for its run time plus the
                // delay.
                refreshing = true
                onRefresh()
                // Keeps the indicator up for at least 500 ms even when onRefresh returns at once.
                delay(500)
                refreshing = false
            }
        },
        modifier = Modifier.fillMaxSize()
    ) {
        // Each row fills the width, and the 8 dp spacers leave gaps through which whatever lies
        // behind the column shows.
        Column(Modifier.fillMaxSize()) {
            DiscoverRow("🖼️", "朋友圈", dimColor, textColor, cardColor) { }
            Spacer(Modifier.height(8.dp))
            DiscoverRow("📷", "扫一扫", dimColor, textColor, cardColor) { }
            Spacer(Modifier.height(8.dp))
            DiscoverRow("📳", "摇一摇", dimColor, textColor, cardColor) { }
            Spacer(Modifier.height(8.dp))
            Box(Modifier.fillMaxWidth().padding(top = 24.dp), contentAlignment = Alignment.Center) {
                Text("更多功能敬请期待", color = dimColor, fontSize = 13.sp)
            }
        }
    }
}

@Composable
private fun DiscoverRow(icon: String, title: String, dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant, textColor: Color = MaterialTheme.colorScheme.onSurface, cardColor: Color = MaterialTheme.colorScheme.surface, onClick: () -> Unit) {
    // background and clickable come before padding, so the color and tap area also cover the 16 dp
    // and 14 dp insets. The 0 dp clip leaves the corners square.
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(0.dp))
        .background(cardColor).clickable(onClick = onClick)
        .padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(icon, fontSize = 22.sp)
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the title all width left after the icon and spacer, which pushes the
        // chevron to the right edge.
        Text(title, Modifier.weight(1f), color = textColor, fontSize = 16.sp)
        Text("›", color = dimColor, fontSize = 18.sp)
    }
}
