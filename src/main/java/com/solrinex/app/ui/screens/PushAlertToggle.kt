/*
 * Switch callback that stores the new push alert setting via the alert settings manager.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import com.solrinex.app.ui.theme.AlertSettingsManager

internal class PushAlertToggle(private val ctx: Context) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        AlertSettingsManager.setPushEnabled(v, ctx)
    }
}
