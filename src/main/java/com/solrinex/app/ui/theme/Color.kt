package com.solrinex.app.ui.theme

import androidx.compose.ui.graphics.Color

// Lottery Tracker - Dark Theme Color Palette

// ===== 整体背景 =====
val BackgroundStart     = Color(0xFF1A1A2E)   // 顶部
/**
 * Values are ARGB hex; the leading FF makes every color in this file fully opaque.
 */
val BackgroundMid       = Color(0xFF16213E)   // 中段
val BackgroundEnd       = Color(0xFF0F3460)   // 底部

// ===== 金色主调 =====
val GoldPrimary         = Color(0xFFFFD700)   // 主金色
/**
 * Same value as LightGoldPrimary; the two do not change together.
 */
val GoldDim             = Color(0xFFB8960F)   // 褪色金
/**
 * Selected background and selected text share one value but are separate constants.
 */
val NavSelectedBg       = Color(0xFF1E88E5)   // 选中标签背景
val NavSelectedText     = Color(0xFF1E88E5)   // 选中标签文字
val NavUnselectedText   = Color(0xFF6B6B80)   // 未选中标签文字
val NavIndicatorLine    = Color(0xFFD4A574)   // 底部指示条

// ===== 开奖色 =====
val HitGreen            = Color(0xFF44BB44)
/**
 * MissRed, HitGreen and CoveredBlue share values with the wave colors but are separate constants,
 * so changing one leaves the other as it is.
 */
val MissRed             = Color(0xFFFF4444)
val PendingGray         = Color(0xFF888888)
val CoveredBlue         = Color(0xFF4488FF)

// ===== 波色 =====
val WaveRed             = Color(0xFFFF4444)
val WaveBlue            = Color(0xFF4488FF)
val WaveGreen           = Color(0xFF44BB44)

// ===== 文字 =====
val TextPrimary         = Color(0xFFE0E0E0)   // 主文字
val TextSecondary       = Color(0xFF999999)   // 副文本
val TextDim             = Color(0xFF666666)   // 弱文本

// ===== 卡片 =====
val CardBackground      = Color(0xFF252545)   // 卡片背景
val CardBorder          = Color(0xFF3A3A5C)   // 边框

// ===== 渐变辅助 =====
val SeriesGradStart     = Color(0xFF1E88E5)   // 组别头渐变起点
val SeriesGradEnd       = Color(0xFF1565C0)   // 组别头渐变终点

// ===== Light Theme Color Palette =====
// Light backgrounds
val LightBackgroundStart = Color(0xFFF5F5FA)   // Top
/**
 * Each Light* constant pairs with the dark constant of the same name without the prefix; add new
 * colors to both sets.
 */
val LightBackgroundMid   = Color(0xFFEEF0F8)   // Middle
val LightBackgroundEnd   = Color(0xFFE8EAF0)   // Bottom

// Light gold 主调 (darker for readability on light backgrounds)
val LightGoldPrimary     = Color(0xFFB8960F)   // Same as dark muted gold
val LightGoldDim         = Color(0xFF8B6914)   // Darker muted gold for light bg
val LightNavSelectedBg   = Color(0xFF1E88E5)   // Same as dark nav
val LightNavSelectedText = Color(0xFF0D47A1)   // Dark blue text
val LightNavUnselectedText = Color(0xFF9E9E9E)  // Gray
val LightNavIndicatorLine = Color(0xFFD4A574) // Same as dark indicator

// 开奖 colors (deeper versions for light bg)
val LightHitGreen        = Color(0xFF2E9E2E)   // Deeper green
val LightMissRed         = Color(0xFFD32F2F)   // Deeper red
val LightPendingGray     = Color(0xFF9E9E9E)   // Soft gray
val LightCoveredBlue     = Color(0xFF1565C0)   // Deeper blue

// 波色 for light theme
val LightWaveRed         = Color(0xFFD32F2F)
val LightWaveBlue        = Color(0xFF1565C0)
val LightWaveGreen       = Color(0xFF2E9E2E)

// Light 文字
val LightTextPrimary     = Color(0xFF212121)   // Dark text
val LightTextSecondary   = Color(0xFF616161)   // Dark gray
val LightTextDim         = Color(0xFF9E9E9E)   // Softer gray

// Light 卡片
val LightCardBackground  = Color(0xFFFFFFFF)   // White card
val LightCardBorder      = Color(0xFFE0E0E0)   // Light gray border

// Light gradient helpers
val LightSeriesGradStart = Color(0xFF1E88E5)   // Gradient start
val LightSeriesGradEnd   = Color(0xFF0D47A1)   // Gradient end
