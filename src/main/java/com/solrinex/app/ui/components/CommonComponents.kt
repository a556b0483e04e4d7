/*
 * Compose building blocks for showing lottery-style numbers and results: colored number balls with
 * a zodiac caption, hit/miss/pending chips and labels, stat cards and section headers. Each ball
 * looks up its zodiac text and wave color hex from Constants by number, then parses the hex into a
 * Compose color. Hit state is a tri-state Boolean? where null renders as the pending look. The
 * composables hold no state of their own; appearance comes from parameters, theme colors and
 * isInDarkTheme().
 */
package com.solrinex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.Constants
import com.solrinex.app.ui.theme.CardBackground
import com.solrinex.app.ui.theme.CardBorder
import com.solrinex.app.ui.theme.GoldPrimary
import com.solrinex.app.ui.theme.HitGreen
import com.solrinex.app.ui.theme.MissRed
import com.solrinex.app.ui.theme.PendingGray
import com.solrinex.app.ui.theme.TextPrimary
import com.solrinex.app.ui.theme.TextSecondary
import com.solrinex.app.ui.theme.isInDarkTheme
import com.solrinex.app.ui.theme.themedZodiacColor

/** 号码球 */
@Composable
fun NumberBall(
    number: Int,
    isSpecial: Boolean = false,
    showZodiac: Boolean = true,
    modifier: Modifier = Modifier
) {
    val zodiac = Constants.getZodiac(number)
    val colorHex = Constants.getWaveColor(number)
    // android.graphics.Color.parseColor turns a string like "#RRGGBB" into an ARGB Int and throws
    // IllegalArgumentException on an unparseable string, so whatever getWaveColor returns must be
    // in that form or composition fails.
    val color = androidx.compose.ui.graphics.Color(android.graphics.Color.parseColor(colorHex))

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Special balls are larger (44dp vs 38dp) with a 2.5dp gold ring; normal balls get a 1.5dp
        // border in their own fill color, so the ring is effectively invisible.
        Box(
            modifier = Modifier
                .size(if (isSpecial) 44.dp else 38.dp)
                .clip(CircleShape)
                .background(color)
                .border(
                    width = if (isSpecial) 2.5.dp else 1.5.dp,
                    color = if (isSpecial) GoldPrimary else color,
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // Single digits are zero-padded so every ball shows two characters, e.g. 7 becomes
            // "07" while 12 stays "12".
            Text(
                text = if (number < 10) "0$number" else "$number",
                color = if (isInDarkTheme()) Color.White else Color.Black,
                fontSize = if (isSpecial) 18.sp else 15.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The caption is dropped when the caller hides it or the lookup yields an empty string,
        // which also removes the 2dp gap below the ball.
        if (showZodiac && zodiac.isNotEmpty()) {
            Text(
                text = zodiac,
                color = themedZodiacColor(),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
    }
}

/** 生肖标签 */
@Composable
fun ZodiacChip(
    zodiac: String,
    isHit: Boolean? = null,
    modifier: Modifier = Modifier
) {
    // Null means no result yet and uses the neutral card colors; true gives a green fill at 20%
    // alpha and false a red fill at 15%. These three when blocks must be kept in step so fill,
    // border and text match.
    val bgColor = when (isHit) {
        true -> HitGreen.copy(alpha = 0.2f)
        false -> MissRed.copy(alpha = 0.15f)
        null -> CardBackground
    }
    val borderColor = when (isHit) {
        true -> HitGreen
        false -> MissRed
        null -> CardBorder
    }
    val textColor = when (isHit) {
        true -> HitGreen
        false -> MissRed
        null -> TextPrimary
    }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bgColor)
            .border(1.dp, borderColor, RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(zodiac, color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/** 统计卡片 */
@Composable
fun StatCard(
    label: String,
    value: String,
    valueColor: androidx.compose.ui.graphics.Color = GoldPrimary,
    modifier: Modifier = Modifier
) {
    // The value is drawn above the label and much larger (22sp vs 12sp); valueColor lets callers
    // tint the figure, e.g. with HitGreen.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(CardBackground)
            .border(1.dp, CardBorder, RoundedCornerShape(10.dp))
            .padding(horizontal = 8.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(value, color = valueColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(label, color = TextSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/** 分区标题 */
@Composable
fun SectionTitle(
    title: String,
    action: (() -> Unit)? = null,
    actionLabel: String = "刷新"
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = GoldPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The refresh button appears only when an action is supplied; without one, actionLabel has
        // no effect and the title sits alone.
        if (action != null) {
            TextButton(onClick = action) {
                Text("🔄 $actionLabel", color = TextSecondary, fontSize = 13.sp)
            }
        }
    }
}

/** 中签/错签/待开奖标签 */
@Composable
fun HitLabel(hit: Boolean?) {
    // Uses the same tri-state mapping as ZodiacChip: null shows the pending text in gray and is
    // the only case not drawn bold.
    when (hit) {
        true -> Text("✅ 中", color = HitGreen, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        false -> Text("❌ 错", color = MissRed, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        null -> Text("⏳ 待", color = PendingGray, fontSize = 14.sp)
    }
}

/** 预测号码球 */
@Composable
fun PredictNumberBall(number: Int, modifier: Modifier = Modifier) {
    // Unlike NumberBall, this variant has a fixed 42dp size, no special styling and no way to hide
    // the caption.
    val zodiac = Constants.getZodiac(number)
    val colorHex = Constants.getWaveColor(number)
    val color = androidx.compose.ui.graphics.Color(android.graphics.Color.parseColor(colorHex))

    Column(
        modifier = modifier
            .padding(3.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(color)
                .border(1.dp, color, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = if (number < 10) "0$number" else "$number",
                color = if (isInDarkTheme()) Color.White else Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The zodiac caption is always emitted, even for an empty string, and uses plain white or
        // black by theme rather than themedZodiacColor.
        Text(
            text = zodiac,
            color = if (isInDarkTheme()) Color.White else Color.Black,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 1.dp)
        )
    }
}
