/*
 * A function object that closes the delete confirmation by writing false to its shared visibility
 * state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class FriendDetailHideDeleteConfirm(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
            override fun invoke() {
                setShowDeleteConfirm(showDeleteConfirm, false)
            }
        }
