/*
 * Success callback for the update check: it stores the result, null included, then clears checking
 * and sets checkDone, the same end state that CheckUpdateError leaves.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.VersionInfo

/** Update-check result for CheckUpdateClick: null means the installed version is the latest. */
internal class CheckUpdateSuccess(
    private val checking: MutableState<Boolean>,
    private val checkDone: MutableState<Boolean>,
    private val versionInfo: MutableState<VersionInfo?>
) : (VersionInfo?) -> Unit {
    override fun invoke(vi: VersionInfo?) {
        versionInfo.value = vi
        checking.value = false
        checkDone.value = true
    }
}
