/*
 * Click callback for one prediction record that both opens the numbers dialog for it and copies
 * its numbers to the clipboard. It fills the dialog's numbers and title before raising the
 * visibility flag. It then builds zero-padded, space-separated text and confirms the copy with a
 * short toast.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.solrinex.app.model.AiPredictRecord

internal class ShowRecordNumbersAndCopy(
    private val record: AiPredictRecord,
    private val clipboard: ClipboardManager,
    private val aiContext: Context,
    private val dialogNumbers: MutableState<List<Int>>,
    private val dialogTitle: MutableState<String>,
    private val showNumbersDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
                                                                                                dialogNumbers.value = record.numbers
                                                                                                // The title embeds the issue, so issue 2025001 gives
                                                                                                // "第2025001期 AI预测".
                                                                                                dialogTitle.value = "第${record.issue}期 AI预测"
                                                                                                showNumbersDialog.value = true
                                                                                                // Numbers [1, 22, 33] become "01 22 33", and this
                                                                                                // same text goes to both the clipboard and the
                                                                                                // toast.
                                                                                                val nums = record.numbers.joinToString(" ", transform = RecordTwoDigitFormat)
                                                                                                clipboard.setText(AnnotatedString(nums))
                                                                                                Toast.makeText(aiContext, "已复制 $nums", Toast.LENGTH_SHORT).show()
                                                                                            }
}
