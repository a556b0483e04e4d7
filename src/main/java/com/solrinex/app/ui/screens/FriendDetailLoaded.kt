/*
 * The load callback stores a non-null friend in the detail state and keeps the previous detail on
 * null. It clears loading in both cases.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.model.Friend

class FriendDetailLoaded(
    private val detail: MutableState<Friend>,
    private val loading: MutableState<Boolean>
) : (Friend?) -> Unit {
        override fun invoke(f: Friend?) {
            if (f != null) setDetail(detail, f)
            setLoading(loading, false)
        }
    }
