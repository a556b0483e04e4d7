package com.solrinex.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

// 底部导航栏顶部分隔线
private fun navIndicatorDraw(navIndicatorLine: Color): DrawScope.() -> Unit {
    return {
        // Drawn centred on y=0, so half the stroke falls above the top edge; colour is half
        // transparent.
        drawLine(
            color = navIndicatorLine.copy(alpha = 0.5f),
            start = Offset(0f, 0f),
            end = Offset(size.width, 0f),
            strokeWidth = 1.5.dp.toPx()
        )
    }
}
