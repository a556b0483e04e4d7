/*
 * Label for the history expand/collapse control inside a row. It reads two pieces of Compose
 * state, so it recomposes when either the expanded flag or the history list changes.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.AiPredictRecord
import com.solrinex.app.ui.theme.themedGoldPrimary

internal class HistoryToggleLabel(
    private val showAllHistory: MutableState<Boolean>,
    private val aiHistory: State<List<AiPredictRecord>>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
                                                            // When expanded, it shows the collapse label.
                                                            // Otherwise it shows the show-all label with the
                                                            // number of history records, so 12 records give
                                                            // "显示全部(12期)".
                                                            Text(
                                                                text = if (showAllHistory.value) "收起" else "显示全部(${aiHistory.value.size}期)",
                                                                fontSize = 12.sp,
                                                                color = themedGoldPrimary(),
                                                            )
                                                        }
}
