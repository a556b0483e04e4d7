package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solrinex.app.model.VersionInfo

// Small state accessors and setters used by the admin card and the settings screen lambdas.

private fun readAdminCardFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * Assigning value notifies composables that read this state.
 */
private fun writeAdminCardFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readAdminCardText(state: MutableState<String>): String = state.value

private fun writeAdminCardText(state: MutableState<String>, value: String) { state.value = value }

private fun readAdminCardItems(state: MutableState<List<Triple<Int, String, String>>>): List<Triple<Int, String, String>> = state.value

/**
 * Readers are only notified when value is assigned, so changes to the items must arrive as a new
 * list here, not by mutating the current one.
 */
private fun writeAdminCardItems(state: MutableState<List<Triple<Int, String, String>>>, value: List<Triple<Int, String, String>>) { state.value = value }

private fun readAdminCardValue(state: MutableState<String>): String = state.value

private fun writeAdminCardValue(state: MutableState<String>, value: String) { state.value = value }

private fun writeSettingsText(state: MutableState<String>, value: String) { state.value = value }

/**
 * Takes a read-only State, so this file can read the set but never replace it.
 */
private fun readSettingsSet(state: State<Set<String>>): Set<String> = state.value

private fun writeSettingsValue(state: MutableState<String>, value: String) { state.value = value }

private fun writeSettingsNote(state: MutableState<String>, value: String) { state.value = value }

private fun writeVersionInfo(state: MutableState<VersionInfo>, value: VersionInfo) { state.value = value }
