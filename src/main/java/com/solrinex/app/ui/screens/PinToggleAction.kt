/*
 * Switch callback that works like the mute toggle but writes the "pinned" key, which is the only
 * difference between the two.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class PinToggleAction(
    private val coroutineScope: CoroutineScope,
    private val groupId: Int,
    private val mySettings: MutableState<MyGroupSettings?>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = updateMySetting(coroutineScope, groupId, mySettings, "pinned", value)
}
