package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.solrinex.app.model.AiPredictRecord

// Shows at most the first eight numbers of a record as mini balls.
internal class RecordMiniBalls(
    private val record: AiPredictRecord,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
                                                                            // Fewer than eight numbers show all of them. An
                                                                            // empty list shows no balls.
                                                                            record.numbers.take(8).forEach { AiMiniBall(it) }
                                                                            }
}
