/*
 * Draws the label for a tag chip. A selected tag is bold in the theme's gold, and any other tag
 * uses normal weight and the secondary text colour.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedTextSecondary

internal class TagChipContent(private val isSel: Boolean, private val tag: String) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Selection drives both colour and weight, so the two cues always agree.
        val tagColor = if (isSel) themedGoldPrimary() else themedTextSecondary()
        // The 8dp horizontal and 3dp vertical padding is applied to the text itself.
        Text(
            text = tag,
            fontSize = 12.sp,
            color = tagColor,
            fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
        )
    }
}
