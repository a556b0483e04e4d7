/*
 * Switch callback that saves the email alert setting locally first, then launches a background
 * post of the same value to the server.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import com.solrinex.app.ui.theme.AlertSettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EmailAlertToggle(
    private val ctx: Context,
    private val scope: CoroutineScope
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        AlertSettingsManager.setEmailAlertEnabled(v, ctx)
        scope.launch { EmailAlertPost(v).post() }
    }
}
