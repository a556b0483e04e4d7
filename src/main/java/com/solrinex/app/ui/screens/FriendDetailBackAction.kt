/*
 * Wraps a back callback as a function object that forwards each call unchanged.
 */
package com.solrinex.app.ui.screens

class FriendDetailBackAction(
    private val onBack: () -> Unit
) : () -> Unit {
        override fun invoke() {
            onBack()
        }
    }
