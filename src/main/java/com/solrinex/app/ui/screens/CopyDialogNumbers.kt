/*
 * Click callback that copies the numbers currently shown in the numbers dialog to the clipboard as
 * zero-padded, space-separated text, then shows a short confirmation toast.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class CopyDialogNumbers(
    private val clipboard: ClipboardManager,
    private val aiContext: Context,
    private val dialogNumbers: MutableState<List<Int>>,
) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
                                                        // The text is read from dialogNumbers at click time,
                                                        // so [3, 15] becomes "03 15"; an empty list yields
                                                        // an empty string, which is still copied.
                                                        val nums = dialogNumbers.value.joinToString(" ", transform = DialogTwoDigitFormat)
                                                        clipboard.setText(AnnotatedString(nums))
                                                        Toast.makeText(aiContext, "已复制 $nums", Toast.LENGTH_SHORT).show()
                                                    }
}
