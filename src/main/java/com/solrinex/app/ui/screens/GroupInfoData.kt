/*
 * Holds a group's details. bgColor may be null, and inviteMode defaults to "all" when omitted.
 */
package com.solrinex.app.ui.screens

internal data class GroupInfoData(
    val id: Int,
    val name: String,
    val announcement: String,
    val ownerId: Int,
    val memberCount: Int,
    val bgColor: String?,
    val inviteMode: String = "all",
)
