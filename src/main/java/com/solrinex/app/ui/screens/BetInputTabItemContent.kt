/*
 * Shows a lazy-list item with a bet summary card and action buttons, but only when the selected
 * bet type has a nonempty selection and the unit stake parses to a positive number. Its inputs are
 * shared MutableState holders for the selection, stake, zodiac map, save message and saving flag,
 * all read through the betInputTab helper functions. It multiplies the bet count by the stake to
 * get a total, passes that total to BetInputTabCardContent, and sends button clicks to
 * BetInputTabOutlinedClick and BetInputTabSavePickBet.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Bet summary card and the cancel/save buttons of the bet input list. */
internal class BetInputTabItemContent(
    private val cardColor: Color,
    private val selectedBetType: MutableState<String>,
    private val selectedZodiacs: MutableState<Set<String>>,
    private val selectedNumbers: MutableState<Set<Int>>,
    private val unitBet: MutableState<String>,
    private val zodiacMap: MutableState<Map<String, List<Int>>>,
    private val dimColor: Color,
    private val textColor: Color,
    private val goldColor: Color,
    private val editText: String,
    private val editIssue: Int,
    private val onCancel: () -> Unit,
    private val savePickBet: () -> Unit,
    private val saveMsg: MutableState<String>,
    private val saving: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val bet = betInputTabLambda46(selectedBetType)
        // Any bet type other than the three listed counts as bad, so an unknown type never shows
        // the card or the buttons.
        val bad = when (bet) {
            "special_number" -> betInputTabLambda52(selectedNumbers).isEmpty()
            "special_zodiac", "pingte_zodiac" -> betInputTabLambda49(selectedZodiacs).isEmpty()
            else -> true
        }
        // A stake that is blank or not a number becomes 0.0 and fails the u > 0 check below. A
        // negative stake is hidden the same way.
        val u = betInputTabLambda55(unitBet).toDoubleOrNull() ?: 0.0
        if (!bad && u > 0) {
            // Special zodiac bets count every number belonging to each selected zodiac.
            val bc = when (bet) {
                "special_number" -> betInputTabLambda52(selectedNumbers).size
                "pingte_zodiac" -> betInputTabLambda49(selectedZodiacs).size
                else -> betInputTabLambda49(selectedZodiacs).sumOf {
                    // A zodiac missing from the map adds zero numbers. For example, two zodiacs
                    // mapped to 5 and 4 numbers give bc = 9.
                    betInputTabLambda25(zodiacMap)[it]?.size ?: 0
                }
            }
            // For example, three special numbers with stake "10" give 3 * 10.0 = 30.0, and two
            // pingte zodiacs with stake "5" give 10.0.
            val totalBet = bc * u
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = cardColor),
            ) {
                BetInputTabCardContent(
                    dimColor,
                    textColor,
                    selectedBetType,
                    selectedZodiacs,
                    zodiacMap,
                    selectedNumbers,
                    totalBet,
                    goldColor,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The cancel button appears only when editText is nonempty or editIssue is
                // positive. Without it, the save button's 1f weight fills the row alone; with both
                // shown, they split the width evenly.
                if (editText.isNotEmpty() || editIssue > 0) {
                    OutlinedButton(
                        onClick = remember(onCancel) {
                            // The handler is remembered with onCancel as its only key. It is
                            // rebuilt when that callback changes but not when the state holders
                            // passed with it change.
                            BetInputTabOutlinedClick(
                                onCancel,
                                selectedZodiacs,
                                selectedNumbers,
                                unitBet,
                                saveMsg,
                            )
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = dimColor),
                    ) {
                        Text("取消", fontSize = 16.sp)
                    }
                }
                // The button is disabled while the saving flag reads true, so it takes no clicks
                // until the flag clears.
                Button(
                    onClick = remember(savePickBet) { BetInputTabSavePickBet(savePickBet) },
                    modifier = Modifier.weight(1f),
                    enabled = !betInputTabLambda58(saving),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = goldColor),
                ) {
                    // A new label object is built on every recomposition and receives the
                    // RowScope, which it does not use.
                    BetInputTabSaveButtonText(saving)(this)
                }
            }
        }
    }
}
