/*
 * Applies one boolean group setting optimistically: the Compose state changes first so the switch
 * shows the new value at once, then a coroutine in the caller's scope posts the single key and
 * value.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * One of my own switches of a group ("muted", "pinned", "saved"): the switch moves at once, then
 * the value is sent as POST /api/groups/{gid}/settings {key: value}.
 */
internal fun updateMySetting(scope: CoroutineScope, groupId: Int, mySettings: MutableState<MyGroupSettings?>, key: String, value: Boolean) {
    val s = mySettings.value ?: MyGroupSettings()
    // A missing settings object starts from the MyGroupSettings defaults; an unknown key leaves
    // the local state unchanged but is still posted.
    mySettings.value = when (key) {
        "muted" -> s.copy(muted = value)
        "pinned" -> s.copy(pinned = value)
        "saved" -> s.copy(saved = value)
        else -> s
    }
    scope.launch { GroupSettingsUpdater(groupId, JSONObject().put(key, value))() }
}
