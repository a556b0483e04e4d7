/*
 * Builds a full-width row with an optional cancel button beside a save button. Cancel appears only
 * in edit mode; it clears the shared form state and then calls onCancel. Save hands off to
 * saveTextBet. The saving flag, which this row reads but never writes, both disables the save
 * button and switches its label.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.json.JSONArray

/** SaveRow: save + cancel buttons. */
@Composable
internal fun LazyItemScope.SaveRowItem(
    editText: String, editIssue: Int,
    dimColor: Color,
    onCancel: () -> Unit,
    goldColor: Color,
    betText: MutableState<String>,
    parsePreview: MutableState<JSONArray?>,
    selectedZodiacs: MutableState<Set<String>>, selectedNumbers: MutableState<Set<Int>>,
    unitBet: MutableState<String>,
    saveMsg: MutableState<String>,
    saving: MutableState<Boolean>,
    saveTextBet: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top
    ) {
        // Cancel is only offered while an existing bet is being edited
        if (editText.isNotEmpty() || editIssue > 0) {
            // Every form field is reset before onCancel runs, so the callback sees an empty form,
            // with no parse preview and no selections.
            OutlinedButton(
                onClick = {
                    betText.value = ""
                    parsePreview.value = null
                    selectedZodiacs.value = emptySet()
                    selectedNumbers.value = emptySet()
                    unitBet.value = ""
                    saveMsg.value = ""
                    onCancel()
                },
                modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = dimColor)
            ) { Text("取消编辑", fontSize = 15.sp, fontWeight = FontWeight.Medium) }
        }
        // Both buttons have weight 1f. With cancel shown, each takes half the width minus the 8dp
        // gap; on its own, save fills the row.
        Button(
            onClick = saveTextBet,
            modifier = Modifier.weight(1f), enabled = !saving.value, shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = goldColor)
        ) {
            // The label reads the same saving flag as enabled, so the text and the disabled state
            // change together on each recomposition.
            Text(
                if (saving.value) "保存中..." else "保存下单",
                fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.Black
            )
        }
    }
}
