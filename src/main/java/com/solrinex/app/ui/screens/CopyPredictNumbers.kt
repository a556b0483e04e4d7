/*
 * Click callback that copies the numbers of a successful prediction state to the clipboard as
 * zero-padded, space-separated text and shows a short confirmation toast.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.solrinex.app.model.AiPredictState

internal class CopyPredictNumbers(
    private val state: AiPredictState,
    private val clipboard: ClipboardManager,
    private val aiContext: Context,
) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
                                                        // The state must be AiPredictState.Success when this
                                                        // runs, otherwise the cast throws; numbers [8, 21]
                                                        // become "08 21".
                                                        val nums = (state as AiPredictState.Success).numbers.joinToString(" ", transform = PredictTwoDigitFormat)
                                                        clipboard.setText(AnnotatedString(nums))
                                                        Toast.makeText(aiContext, "已复制 $nums", Toast.LENGTH_SHORT).show()
                                                    }
}
