/*
 * Copies the current filter result numbers to the clipboard as plain text when invoked.
 */
package com.solrinex.app.ui.screens

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class CopyFilterResult(
    private val clipboard: ClipboardManager,
    private val filterResult: List<Int>
) : Function0<Unit> {
    override operator fun invoke() {
        // The numbers are joined with single spaces, so [3, 17, 42] is copied as "3 17 42".
        clipboard.setText(
            AnnotatedString(
                filterResult.joinToString(" ")
            )
        )
    }
}
