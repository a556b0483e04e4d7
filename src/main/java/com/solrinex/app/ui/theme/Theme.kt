package com.solrinex.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

// ==================== 主题感知颜色函数 ====================
// 根据 ThemeManager.themeMode 动态返回对应主题的颜色值
@Composable
fun isInDarkTheme(): Boolean {
    // collectAsState subscribes this composable, so every themed* caller recomposes when the mode
    // changes, without a restart.
    val mode = ThemeManager.themeMode.collectAsState().value
    return when (mode) {
        "light" -> false
        "dark" -> true
        else -> {
            // Any value other than "light" or "dark", including "system" or an unrecognised
            // string, follows the system night setting. Reading the configuration here means a
            // system night-mode switch also takes effect.
            val context = LocalContext.current
            val config = context.resources.configuration
            (config.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
        }
    }
}

/**
 * Each themed* function runs its own isInDarkTheme check and must be called from a composable.
 * Every pair maps the dark palette name to its light-prefixed counterpart, so a new colour needs
 * both variants defined.
 */
@Composable fun themedBackgroundStart(): Color = if (isInDarkTheme()) backgroundStart else lightBackgroundStart
@Composable fun themedBackgroundMid(): Color = if (isInDarkTheme()) backgroundMid else lightBackgroundMid
@Composable fun themedBackgroundEnd(): Color = if (isInDarkTheme()) backgroundEnd else lightBackgroundEnd
@Composable fun themedGoldPrimary(): Color = if (isInDarkTheme()) goldPrimary else lightGoldPrimary
@Composable fun themedGoldDim(): Color = if (isInDarkTheme()) goldDim else lightGoldDim
@Composable fun themedHitGreen(): Color = if (isInDarkTheme()) hitGreen else lightHitGreen
@Composable fun themedMissRed(): Color = if (isInDarkTheme()) missRed else lightMissRed
@Composable fun themedPendingGray(): Color = if (isInDarkTheme()) pendingGray else lightPendingGray
@Composable fun themedCoveredBlue(): Color = if (isInDarkTheme()) coveredBlue else lightCoveredBlue
@Composable fun themedTextPrimary(): Color = if (isInDarkTheme()) textPrimary else lightTextPrimary
@Composable fun themedTextSecondary(): Color = if (isInDarkTheme()) textSecondary else lightTextSecondary
@Composable fun themedTextDim(): Color = if (isInDarkTheme()) textDim else lightTextDim
@Composable fun themedCardBackground(): Color = if (isInDarkTheme()) cardBackground else lightCardBackground
@Composable fun themedCardBorder(): Color = if (isInDarkTheme()) cardBorder else lightCardBorder
@Composable fun themedWaveRed(): Color = if (isInDarkTheme()) waveRed else lightWaveRed
@Composable fun themedWaveBlue(): Color = if (isInDarkTheme()) waveBlue else lightWaveBlue
@Composable fun themedWaveGreen(): Color = if (isInDarkTheme()) waveGreen else lightWaveGreen

// 导航颜色
@Composable fun themedNavSelectedBg(): Color = if (isInDarkTheme()) navSelectedBg else lightNavSelectedBg
@Composable fun themedNavSelectedText(): Color = if (isInDarkTheme()) navSelectedText else lightNavSelectedText
@Composable fun themedNavUnselectedText(): Color = if (isInDarkTheme()) navUnselectedText else lightNavUnselectedText
@Composable fun themedNavIndicatorLine(): Color = if (isInDarkTheme()) navIndicatorLine else lightNavIndicatorLine

// 系列渐变色
@Composable fun themedSeriesGradStart(): Color = if (isInDarkTheme()) seriesGradStart else lightSeriesGradStart
@Composable fun themedSeriesGradEnd(): Color = if (isInDarkTheme()) seriesGradEnd else lightSeriesGradEnd

// 生肖颜色
@Composable fun themedZodiacColor(): Color = if (isInDarkTheme()) textPrimary else lightTextPrimary

/**
 * Vertical gradient from the start colour at the top to the mid colour at the bottom.
 */
@Composable
fun themedBackgroundBrush(): Brush = Brush.verticalGradient(
    colors = listOf(themedBackgroundStart(), themedBackgroundMid())
)
