/*
 * Provides a no-op friend callback, plus the small state helpers the detail screen uses to store
 * the loaded friend, set the loading flag and read the current friend.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.model.Friend

/** 默认的空回调，收到好友后不做任何处理 */
    internal object FriendDetailIgnoreFriend : (Friend) -> Unit { override fun invoke(fr: Friend) {} }

internal fun setDetail(state: MutableState<Friend>, v: Friend) {
    state.value = v
}
internal fun setLoading(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}
internal fun friendOf(state: MutableState<Friend>): Friend {
    return state.value
}
