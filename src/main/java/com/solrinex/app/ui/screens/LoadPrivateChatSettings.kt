/*
 * Loads the current user's muted and pinned flags for a group from the chat API and writes them
 * into two Compose states. invoke suspends. If there is no chat token or the request throws, it
 * returns and leaves both states untouched.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager

internal class LoadPrivateChatSettings(
    private val groupId: Int, 
    private val privateMutedState: MutableState<Boolean>, 
    private val privatePinnedState: MutableState<Boolean>
) {

    suspend operator fun invoke()
    {
        val response = try {
            // A null token ends the load before any network call.
            val token = AuthManager.chatToken ?: return
            ChatApiClient.getGroupSettings(token = token, groupId = groupId)
        } catch (e: Exception) {
            return
        }
        // An Exception thrown after muted is set can leave muted updated and pinned unchanged.
        try {
            // A missing data or me object makes both flags false, since a null result is not equal
            // to true.
            val data = response.optJSONObject("data")
            val me = data?.optJSONObject("me")
            setPrivateMuted(privateMutedState = privateMutedState, value = me?.optBoolean(
                "muted"
            ) == true)
            setPrivatePinned(privatePinnedState = privatePinnedState, value = me?.optBoolean(
                "pinned"
            ) == true)
        } catch (e: Exception) {
        }
    }
}

/**
 * The helper writes straight to the state's value, so callers need not touch .value themselves.
 */
internal fun setPrivateMuted(privateMutedState: MutableState<Boolean>, value: Boolean) { privateMutedState.value = value }

internal fun setPrivatePinned(privatePinnedState: MutableState<Boolean>, value: Boolean) { privatePinnedState.value = value }
