/*
 * Immutable settings snapshot whose fields all default to false or empty, so a no-argument
 * instance serves as a blank baseline.
 */
package com.solrinex.app.ui.screens

data class MyGroupSettings(
    val isOwner: Boolean = false,
    val nicknameInGroup: String = "",
    val remark: String = "",
    val saved: Boolean = false,
    val muted: Boolean = false,
    val pinned: Boolean = false
)
