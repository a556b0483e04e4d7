/*
 * Appends a fixed suffix to the source name held in shared state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LinkExistingSourceLabel(linkExistingSource: MutableState<String>) {
    // Reading value here makes the label recompose on each change.
    Text("${linkExistingSource.value}原密码")
}
