/*
 * Draws the gradient header row for a series of module cards, shown only while at least one of
 * three visibility flags is true. The flags arrive as State objects, so reading their values
 * inside the composable makes the header appear or vanish as they change.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.ui.theme.themedSeriesGradEnd
import com.solrinex.app.ui.theme.themedSeriesGradStart

class HomeScreenItem12(
    private val showSsPingte: State<Boolean>,
    private val showSsSqbk: State<Boolean>,
    private val showSs24m: State<Boolean>
) {
    @Composable
fun LazyItemScope.invoke() {
                // With all three flags false, neither the header nor its trailing 8 dp spacer is
                // emitted.
                if (showSsPingte.value || showSsSqbk.value || showSs24m.value) {
                    // ═══ 神算子系列标题 ═══
                    Row(
                        Modifier.fillMaxWidth()
                            .background(Brush.horizontalGradient(listOf(themedSeriesGradStart(), themedSeriesGradEnd())))
                            .clip(RoundedCornerShape(6.dp))
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The row's padding comes last in its modifier chain, so the gradient
                        // fills the padded area while this text sits 12 dp from the sides and 8 dp
                        // from the top and bottom.
                        Text("🔮 神算子系列", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }
}
}
