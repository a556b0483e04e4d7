/*
 * Sends a group nickname update and ignores every exception, including the one a null group id
 * raises.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

suspend fun setNicknameBlock(t: String, gid: Int?, nickname: String) {
        try { ChatApiClient.updateNickname(t, gid!!, nickname) } catch (_: Exception) {}
    }
