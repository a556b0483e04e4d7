/*
 * Copies the prediction to the clipboard as space-separated numbers.
 */
package com.solrinex.app.ui.screens

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

private class CopyPredictionAction(private val clipboard: ClipboardManager, private val prediction: List<Int>) : () -> Unit {
    override operator fun invoke() {
        // The numbers are sorted ascending, so [12, 3, 40] is copied as "3 12 40".
        clipboard.setText(AnnotatedString(prediction.sorted().joinToString(" ")))
    }
}
