/*
 * Chooses a dark or light palette color while composing, based on the theme mode held in
 * ThemeManager. isInDarkTheme reads the mode flow as Compose state, so any composable calling a
 * themed function recomposes when the mode changes. "light" and "dark" force a palette, and any
 * other string falls back to the device night setting. Each themed function returns the plain
 * constant when dark and the Light-prefixed constant otherwise, and themedBackgroundBrush combines
 * two of them into a gradient.
 */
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
    // collectAsState subscribes to the StateFlow, so a later setThemeMode call triggers
    // recomposition of every caller with the new value.
    val mode = ThemeManager.themeMode.collectAsState().value
    return when (mode) {
        "light" -> false
        "dark" -> true
        else -> {
            // Only this fallback branch reads the Context, so "system" and any unrecognized saved
            // string follow the device configuration.
            val context = LocalContext.current
            // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits, so both
            // UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED give a light result.
            val config = context.resources.configuration
            (config.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES
        }
    }
}

/**
 * Each themed color calls isInDarkTheme separately, so one composable using several colors
 * collects the mode flow once per call.
 */
@Composable fun themedBackgroundStart(): Color = if (isInDarkTheme()) BackgroundStart else LightBackgroundStart
@Composable fun themedBackgroundMid(): Color = if (isInDarkTheme()) BackgroundMid else LightBackgroundMid
@Composable fun themedBackgroundEnd(): Color = if (isInDarkTheme()) BackgroundEnd else LightBackgroundEnd
@Composable fun themedGoldPrimary(): Color = if (isInDarkTheme()) GoldPrimary else LightGoldPrimary
@Composable fun themedGoldDim(): Color = if (isInDarkTheme()) GoldDim else LightGoldDim
@Composable fun themedHitGreen(): Color = if (isInDarkTheme()) HitGreen else LightHitGreen
@Composable fun themedMissRed(): Color = if (isInDarkTheme()) MissRed else LightMissRed
@Composable fun themedPendingGray(): Color = if (isInDarkTheme()) PendingGray else LightPendingGray
@Composable fun themedCoveredBlue(): Color = if (isInDarkTheme()) CoveredBlue else LightCoveredBlue
@Composable fun themedTextPrimary(): Color = if (isInDarkTheme()) TextPrimary else LightTextPrimary
@Composable fun themedTextSecondary(): Color = if (isInDarkTheme()) TextSecondary else LightTextSecondary
@Composable fun themedTextDim(): Color = if (isInDarkTheme()) TextDim else LightTextDim
@Composable fun themedCardBackground(): Color = if (isInDarkTheme()) CardBackground else LightCardBackground
@Composable fun themedCardBorder(): Color = if (isInDarkTheme()) CardBorder else LightCardBorder
@Composable fun themedWaveRed(): Color = if (isInDarkTheme()) WaveRed else LightWaveRed
@Composable fun themedWaveBlue(): Color = if (isInDarkTheme()) WaveBlue else LightWaveBlue
@Composable fun themedWaveGreen(): Color = if (isInDarkTheme()) WaveGreen else LightWaveGreen

// 导航颜色
@Composable fun themedNavSelectedBg(): Color = if (isInDarkTheme()) NavSelectedBg else LightNavSelectedBg
@Composable fun themedNavSelectedText(): Color = if (isInDarkTheme()) NavSelectedText else LightNavSelectedText
@Composable fun themedNavUnselectedText(): Color = if (isInDarkTheme()) NavUnselectedText else LightNavUnselectedText
@Composable fun themedNavIndicatorLine(): Color = if (isInDarkTheme()) NavIndicatorLine else LightNavIndicatorLine

// 系列渐变色
@Composable fun themedSeriesGradStart(): Color = if (isInDarkTheme()) SeriesGradStart else LightSeriesGradStart
@Composable fun themedSeriesGradEnd(): Color = if (isInDarkTheme()) SeriesGradEnd else LightSeriesGradEnd

// 生肖颜色
@Composable fun themedZodiacColor(): Color = if (isInDarkTheme()) TextPrimary else LightTextPrimary

/**
 * The gradient runs top to bottom from the start color to the mid color; themedBackgroundEnd is
 * not used here.
 */
@Composable
fun themedBackgroundBrush(): Brush = Brush.verticalGradient(
    colors = listOf(themedBackgroundStart(), themedBackgroundMid())
)
