/*
 * Clears the held VersionInfo when invoked by setting the observed state to null.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.VersionInfo

private class SettingsClearVersionAction(
    private val versionInfo: MutableState<VersionInfo?>
) : () -> Unit {
    override fun invoke() { versionInfo.value = null }
}
