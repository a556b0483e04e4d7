/*
 * A function object that closes the block confirmation by writing false to its shared visibility
 * state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class FriendDetailHideBlockConfirm(
    private val showBlockConfirm: MutableState<Boolean>
) : () -> Unit {
            override fun invoke() {
                setShowBlockConfirm(showBlockConfirm, false)
            }
        }
