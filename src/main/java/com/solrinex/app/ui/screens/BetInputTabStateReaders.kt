/*
 * One-line getters that return a MutableState's current value. When called during composition, the
 * read subscribes the caller, so it recomposes when that state changes.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

// Readers of the bet input tab's states, used by its item pieces.
internal fun betInputTabLambda25(zodiacMap: MutableState<Map<String, List<Int>>>): Map<String, List<Int>> = zodiacMap.value
internal fun betInputTabLambda46(selectedBetType: MutableState<String>): String = selectedBetType.value
internal fun betInputTabLambda49(selectedZodiacs: MutableState<Set<String>>): Set<String> = selectedZodiacs.value
internal fun betInputTabLambda52(selectedNumbers: MutableState<Set<Int>>): Set<Int> = selectedNumbers.value
/**
 * Returns the unit bet as raw text, with no parsing or validation.
 */
internal fun betInputTabLambda55(unitBet: MutableState<String>): String = unitBet.value
internal fun betInputTabLambda58(saving: MutableState<Boolean>): Boolean = saving.value
internal fun betInputTabLambda61(saveMsg: MutableState<String>): String = saveMsg.value
