/*
 * Switch callback that stores the new dialog alert setting via the alert settings manager.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import com.solrinex.app.ui.theme.AlertSettingsManager

internal class DialogAlertToggle(private val ctx: Context) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        AlertSettingsManager.setDialogEnabled(v, ctx)
    }
}
