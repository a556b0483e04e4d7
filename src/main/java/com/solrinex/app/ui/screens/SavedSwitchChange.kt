/*
 * Forwards each toggle to updateMySetting under the key "saved", together with the scope, group id
 * and shared settings state given at construction.
 */
package com.solrinex.app.ui.screens

internal class SavedSwitchChange(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val groupId: Int,
    private val mySettings: androidx.compose.runtime.MutableState<MyGroupSettings?>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        updateMySetting(coroutineScope, groupId, mySettings, "saved", checked)
    }
}
