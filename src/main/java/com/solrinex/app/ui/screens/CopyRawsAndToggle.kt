/*
 * Click handler: on the current issue with at least one raw line, it copies the lines
 * newline-joined to the clipboard and shows a toast, then toggles the issue's expansion.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

class CopyRawsAndToggle(
    private val isCurrentIssue: Boolean,
    private val formattedRaws: List<String>,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
    private val expandedIssues: SnapshotStateMap<Int, Boolean>,
    private val issue: Int,
    private val isExpanded: Boolean
) : () -> Unit {
    override fun invoke() {
        if (isCurrentIssue && formattedRaws.isNotEmpty()) {
            clipboardManager.setText(AnnotatedString(formattedRaws.joinToString("\n")))
            Toast.makeText(context, "原单已复制", Toast.LENGTH_SHORT).show()
        }
        // Writes the negation of the isExpanded captured at construction, not the map's live
        // entry, so a stale instance would write the same value again.
        expandedIssues[issue] = !isExpanded
    }
}
