/*
 * Switch callback that sets the alert setting for the one module named by key.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import com.solrinex.app.ui.theme.AlertSettingsManager

internal class ModuleAlertToggle(
    private val key: String,
    private val ctx: Context
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        AlertSettingsManager.setModuleAlertEnabled(key, v, ctx)
    }
}
