/*
 * Click handler that resets the update-check state, reads the installed app's version code and
 * hands it to the view model, with success and error callbacks that share that state.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.core.content.pm.PackageInfoCompat
import com.solrinex.app.model.VersionInfo
import com.solrinex.app.viewmodel.MainViewModel

internal class CheckUpdateClick(
    private val context: Context,
    private val viewModel: MainViewModel,
    private val checking: MutableState<Boolean>,
    private val updateError: MutableState<String?>,
    private val checkDone: MutableState<Boolean>,
    private val versionInfo: MutableState<VersionInfo?>
) : () -> Unit {
    override fun invoke() {
        val ctx = context
        // Cleared before the request so an earlier error or done flag does not linger during the
        // new check.
        checking.value = true
        updateError.value = null
        checkDone.value = false
        val vc = PackageInfoCompat.getLongVersionCode(
            ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        ).toInt()
        viewModel.checkUpdate(
            vc,
            CheckUpdateSuccess(checking, checkDone, versionInfo),
            CheckUpdateError(checking, checkDone, updateError)
        )
    }
}
