/*
 * Hides the detail dialog by writing null into the shared state that Compose readers observe.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.UnifiedStat

internal class ClearDetailDialogLambda(private val showDetailDialog: MutableState<UnifiedStat?>) : () -> Unit {
    override fun invoke() {
        showDetailDialog.value = null
    }
}
