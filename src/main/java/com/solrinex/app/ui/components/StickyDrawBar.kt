/*
 * Shows the latest draw and a countdown to the next one in a fixed header, and drives the view
 * model's draw-time checks from a one-second loop. The composable collects latestDraw and the two
 * size-manager flows, so a new draw or a size change recomposes it. The countdown is local state
 * that the loop rewrites on each tick. Scaling works by providing a LocalDensity whose density is
 * multiplied by scale, so every dp and sp inside grows together. The title row and the empty-state
 * prompt both run StickyDrawBarLoadAction(viewModel) on tap.
 */
package com.solrinex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.screens.StickyDrawBarLoadAction
import com.solrinex.app.ui.theme.DrawBarSizeManager
import com.solrinex.app.ui.theme.themedCardBackground
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedTextDim
import com.solrinex.app.ui.theme.themedTextSecondary
import com.solrinex.app.viewmodel.MainViewModel
import kotlinx.coroutines.delay

/**
 * 顶部固定开奖栏：最新一期号码与特肖、下期开奖倒计时。
 * 点击标题行重新加载。每秒检查开奖窗口：软窗口启动后台检测，硬窗口（本期未开完）直接进入直播轮询。
 * 尺寸：手动模式用 DrawBarSizeManager.manualScale，自动模式按屏宽放大（1.0~2.5）。
 */
@Composable
fun StickyDrawBar(viewModel: MainViewModel) {
    val latest by viewModel.latestDraw.collectAsState()
    val mode by DrawBarSizeManager.mode.collectAsState()
    val manualScale by DrawBarSizeManager.manualScale.collectAsState()
    // Seeded from the view model so the first frame already shows a real countdown, without
    // waiting for the loop's first tick.
    var countdown by remember { mutableLongStateOf(viewModel.getNextDrawCountdown()) }
    // Keyed on Unit, so the loop starts once when the bar enters composition and is cancelled when
    // it leaves; delay is where cancellation takes effect.
    LaunchedEffect(Unit) {
        while (true) {
            countdown = viewModel.getNextDrawCountdown()
            // The soft window is tested first, so when both windows report true only the
            // background check starts.
            if (viewModel.isSoftDrawTime()) {
                viewModel.startBackgroundDrawCheck()
            } else if (viewModel.isHardDrawTime() && !viewModel.isLivePolling.value) {
                // If the current draw has already finished, it is marked completed instead of
                // being polled for.
                if (viewModel.checkDrawAlreadyComplete()) viewModel.markLiveDrawCompleted()
                else viewModel.startHomeLivePolling()
            }
            // One tick per second matches the seconds shown in the countdown.
            delay(1000)
        }
    }
    // In auto mode the scale is the screen width over 360 dp. For example, 720 dp gives 2.0, 300
    // dp gives 0.83 which is clamped up to 1.0, and 1080 dp gives 3.0 which is clamped down to
    // 2.5. The manual scale is used as it is.
    val scale = if (mode == "manual") manualScale
        else (LocalConfiguration.current.screenWidthDp / 360f).coerceIn(1f, 2.5f)
    val density = LocalDensity.current
    // fontScale passes through unchanged; since sp converts through density times fontScale, text
    // grows by the same factor as dp.
    CompositionLocalProvider(LocalDensity provides Density(density.density * scale, density.fontScale)) {
        Column(Modifier.fillMaxWidth().background(themedCardBackground()).padding(horizontal = 10.dp, vertical = 6.dp)) {
            Row(
                Modifier.fillMaxWidth().clickable(onClick = StickyDrawBarLoadAction(viewModel)),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
            ) {
                // The delegated state is copied to a local so it can be smart-cast. For issue 123
                // with no date and an empty zodiac, the title is "第123期 " with no 特肖 part.
                val d = latest
                Text(
                    if (d != null) "第${d.issue}期 ${d.date ?: ""}" + (d.zodiac?.takeIf { it.isNotEmpty() }?.let { " 特肖 $it" } ?: "")
                        else "最新开奖",
                    color = themedGoldPrimary(), fontSize = 14.sp, fontWeight = FontWeight.Bold
                )
                // The countdown is hidden at zero or below. For example, 3725 s reads 01:02:05
                // (3725/3600=1, 125/60=2, 3725%60=5). Hours do not wrap, so 90000 s reads
                // 25:00:00.
                if (countdown > 0) {
                    Text(
                        "距下期 %02d:%02d:%02d".format(countdown / 3600, countdown % 3600 / 60, countdown % 60),
                        color = themedTextSecondary(), fontSize = 12.sp
                    )
                }
            }
            // Re-read for a smart cast in this scope.
            val d = latest
            // A missing draw and a draw with no numbers both show the tap-to-load prompt.
            if (d == null || d.numbers.isEmpty()) {
                Text(
                    "点击加载开奖", color = themedTextDim(), fontSize = 13.sp,
                    modifier = Modifier.clickable(onClick = StickyDrawBarLoadAction(viewModel)).padding(vertical = 6.dp)
                )
            } else {
                Row(
                    Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    d.numbers.forEach { NumberBall(it) }
                    // A special value of 0 or below draws no plus sign and no special ball.
                    if (d.special > 0) {
                        Text("+", color = themedTextDim(), fontSize = 16.sp)
                        NumberBall(d.special, isSpecial = true)
                    }
                }
            }
        }
    }
}
