/*
 * Draws the check-update button's content inside a row: a small spinner and a gap while checking
 * is true, then the fixed label.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.theme.themedGoldPrimary

internal class CheckUpdateButtonLabel(private val checking: MutableState<Boolean>) {
    /**
     * The RowScope receiver lets callers use this inside a row's content block, and reading
     * checking.value makes it recompose when the flag flips.
     */
    @Composable
    operator fun RowScope.invoke() {
        if (checking.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = themedGoldPrimary(),
                strokeWidth = 2.dp
            )
            // The gap appears only with the spinner, so the label sits flush when idle.
            Spacer(Modifier.width(8.dp))
        }
        Text(
            text = "🔍 检查更新",
            color = themedGoldPrimary(),
            fontSize = 15.sp
        )
    }
}
