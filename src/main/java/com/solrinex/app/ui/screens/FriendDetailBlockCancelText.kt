/*
 * A composable label for the cancel button of the block confirmation, which draws the fixed cancel
 * text in the dim color it is given.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class FriendDetailBlockCancelText(
    private val dimColor: Color
) {
                @Composable
                operator fun invoke(p1: RowScope) {
                    Text("取消", color = dimColor)
                }
            }
