/*
 * Renders the header of a lazy list of draws: a title with the draw count, a button that shows or
 * hides a period search field, and a stop button while live polling runs. The caller owns the
 * MutableState holders. This code only flips showSearchBar and writes searchText, and it sends
 * stop requests through viewModel.stopLivePolling.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.model.Draw
import com.solrinex.app.ui.theme.themedCardBorder
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedTextSecondary
import com.solrinex.app.viewmodel.MainViewModel

/**
 * As an extension on LazyItemScope, it can only be called inside a lazy list item. Reading each
 * state's value here makes the item recompose when that value changes.
 */
@Composable
private inline fun LazyItemScope.Content(
    draws: List<Draw>,
    showSearchBar: MutableState<Boolean>,
    searchText: MutableState<String>,
    isLivePolling: State<Boolean>,
    viewModel: MainViewModel,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "📋 开奖记录 (${draws.size}期)",
            color = themedGoldPrimary(),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The button only flips visibility and leaves searchText as it is, so reopening the
            // field shows the previous keyword.
            TextButton(onClick = { showSearchBar.value = !showSearchBar.value }) {
                Text(
                    text = if (showSearchBar.value) "取消" else "🔍 跳期",
                    color = themedTextSecondary(),
                    fontSize = 13.sp,
                )
            }
            // 停止实时轮询按钮（仅在轮询中显示）
            if (isLivePolling.value) {
                TextButton(onClick = { viewModel.stopLivePolling() }) {
                    Text("⏹ 停止", color = Color(0xFFE53935), fontSize = 13.sp)
                }
            }
        }
    }
    // The field is composed only while it is open. Hiding it removes the field, but its text stays
    // in the caller's searchText.
    if (showSearchBar.value) {
        OutlinedTextField(
            value = searchText.value,
            onValueChange = { searchText.value = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp),
            placeholder = { Text("输入期号关键字，如 2026042") },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = themedGoldPrimary(),
                unfocusedBorderColor = themedCardBorder(),
            ),
        )
    }
}
