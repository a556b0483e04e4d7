/*
 * Covers the screen with a dimmed overlay that shows the live draw as it arrives and blocks
 * touches to the screen underneath. The caller passes the live result and three flags, and the
 * status text under the panel follows those flags. The view model's finishLiveDraw and
 * manualCloseLiveDraw are the only ways out: the first launches automatically two seconds after
 * the special ball arrives, and the second comes from the button shown once finished is true.
 * LiveDrawPanel lays out the seven ball slots.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.solrinex.app.model.LiveDrawResult
import com.solrinex.app.ui.components.NumberBall
import com.solrinex.app.ui.theme.themedCardBackground
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedMissRed
import com.solrinex.app.ui.theme.themedPendingGray
import com.solrinex.app.ui.theme.themedTextSecondary
import com.solrinex.app.viewmodel.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 全屏开奖直播浮层：号码随到随显示。特码出现后播放 2 秒特效再调用 finishLiveDraw 收尾；
 * 收尾未能确认入库（finished 但仍在显示）时给出关闭按钮（manualCloseLiveDraw）。
 */
@Composable
fun FullScreenLiveDraw(
    result: LiveDrawResult,
    isPolling: Boolean,
    specialBallArrived: Boolean,
    finished: Boolean,
    viewModel: MainViewModel,
    navController: NavHostController
) {
    // Keyed on specialBallArrived alone, so it starts when that flag turns true; if finished is
    // already true at that moment, nothing is scheduled. Leaving composition during the delay
    // cancels it, and finishLiveDraw is then not called.
    LaunchedEffect(specialBallArrived) {
        if (specialBallArrived && !finished) {
            delay(2000)
            // In the view model's scope: finishLiveDraw stops the polling, which removes this overlay and its effect.
            viewModel.viewModelScope.launch { viewModel.finishLiveDraw() }
        }
    }
    // An empty clickable with no indication swallows taps, so nothing behind the overlay reacts
    // and the overlay closes only through the view model.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f))
            .clickable(remember { MutableInteractionSource() }, indication = null) { },
        contentAlignment = Alignment.Center
    ) {
        Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("🎰 开奖直播", color = themedGoldPrimary(), fontSize = 26.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(16.dp))
            LiveDrawPanel(result, isPolling)
            Spacer(Modifier.height(16.dp))
            Text(
                when {
                    // finished is checked first, so its message replaces the special-ball message
                    // once both flags are true.
                    finished -> "开奖结果尚未入库，请稍后查看"
                    specialBallArrived -> "🎉 特码已出！"
                    else -> "开奖中，请稍候..."
                },
                color = Color.White, fontSize = 16.sp
            )
            if (finished) {
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = { viewModel.manualCloseLiveDraw() },
                    colors = ButtonDefaults.buttonColors(themedGoldPrimary())
                ) { Text("关闭", color = Color.Black) }
            }
        }
    }
}

/** 直播号码面板：6 个平码 + 特码，未开出的位置显示问号 */
@Composable
fun LiveDrawPanel(liveDraw: LiveDrawResult, isPolling: Boolean) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(themedCardBackground()).padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("第${liveDraw.issue}期", color = themedGoldPrimary(), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            if (isPolling) Text("  ● 直播中", color = themedMissRed(), fontSize = 13.sp)
        }
        Spacer(Modifier.height(10.dp))
        // Entries that do not parse as Int are dropped rather than kept as gaps, so later numbers
        // move forward: ["05", "x", "12"] puts 05 and 12 in the first two slots.
        val balls = liveDraw.numbers.mapNotNull { it.toIntOrNull() }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Seven slots: indices 0..5 hold the regular numbers and index 6 the special number,
            // which is preceded by a plus sign and drawn with isSpecial.
            for (i in 0 until 7) {
                if (i == 6) Text("+", color = themedTextSecondary(), fontSize = 16.sp)
                // A slot with no number yet shows a grey 38dp circle with a question mark.
                val n = balls.getOrNull(i)
                if (n != null) {
                    NumberBall(n, isSpecial = i == 6)
                } else {
                    Box(Modifier.size(38.dp).clip(CircleShape).background(themedPendingGray()), contentAlignment = Alignment.Center) {
                        Text("?", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
