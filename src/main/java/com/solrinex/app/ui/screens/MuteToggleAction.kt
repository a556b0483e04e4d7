/*
 * Switch callback that forwards each new value to updateMySetting under the "muted" key for this
 * group, sharing mySettings state with the mute row.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class MuteToggleAction(
    private val coroutineScope: CoroutineScope,
    private val groupId: Int,
    private val mySettings: MutableState<MyGroupSettings?>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = updateMySetting(coroutineScope, groupId, mySettings, "muted", value)
}
