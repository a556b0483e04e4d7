/*
 * Shows an admin settings card that loads the registration mode and the user list from
 * FirestoreManager, and lets an admin change the mode or approve pending users. All data lives in
 * remembered Compose state: one effect fills it on first composition, and chip or button clicks
 * update it and call FirestoreManager from the remembered coroutine scope. Private helpers at the
 * end read or assign the value of a given MutableState or State.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.VersionInfo
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedHitGreen
import com.solrinex.app.ui.theme.themedTextDim
import com.solrinex.app.ui.theme.themedTextPrimary
import kotlinx.coroutines.launch

/**
 * The loading spinner replaces the whole card body until both fetches finish, so mode chips and
 * the user list never show partly loaded data.
 */
@Composable
fun AdminCard() {
    val scope = rememberCoroutineScope()
    // Each Triple holds a user's uid, display name and status string, in that order; status drives
    // which badge or button a row shows.
    var users by remember { mutableStateOf<List<Triple<Int, String, String>>>(emptyList()) }
    // Starts as "open" and keeps that value if getSettings returns null.
    var regMode by remember { mutableStateOf("open") }
    var loading by remember { mutableStateOf(false) }
    val msg by remember { mutableStateOf("") }

    // Keyed on Unit, so the fetch runs once when the card enters composition, not on every
    // recomposition; settings are read before users, and loading is cleared only after both.
    LaunchedEffect(Unit) {
        scope.launch {
            loading = true
            val s = FirestoreManager.getSettings()
            if (s != null) regMode = s.regMode
            users = FirestoreManager.getAllUsers()
            loading = false
        }
    }

    ExpandableSettingsCard("\uD83D\uDD11 管理员", false, "用户审批与注册模式") {
        if (loading) {
            CircularProgressIndicator(Modifier.size(20.dp), color = themedGoldPrimary(), strokeWidth = 2.dp)
        } else {
            Text("注册模式", color = themedTextPrimary(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pair maps the stored mode key to its chip label. A click sets regMode
                // locally before the remote update, so the chip highlights at once; for example,
                // tapping the second chip makes regMode "approval" and then calls
                // updateRegMode("approval").
                listOf("open" to "开放", "approval" to "审批", "closed" to "关闭").forEach { (mode, label) ->
                    FilterChip(
                        selected = regMode == mode,
                        onClick = {
                            regMode = mode
                            scope.launch { FirestoreManager.updateRegMode(mode) }
                        },
                        label = { Text(label) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = themedGoldPrimary().copy(alpha = 0.2f),
                            selectedLabelColor = themedGoldPrimary()
                        )
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Derived on every recomposition from the current list; with three users where one has
            // status "pending", the header reports 3 users and 1 pending.
            val pending = users.filter { it.third == "pending" }
            Text("用户列表 (${users.size}人，待审批${pending.size}人)", color = themedTextPrimary(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))

            if (users.isEmpty()) {
                Text("暂无用户数据", color = themedTextDim(), fontSize = 13.sp)
            } else {
                // Destructuring follows the Triple order, so uid is first, name second and status
                // third.
                users.forEach { (uid, name, status) ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text(name, color = themedTextPrimary(), fontSize = 14.sp, modifier = Modifier.weight(1f))
                        // Only "pending" rows get an approve button; "banned" and "active" get
                        // fixed icons, and any other status is shown as its raw text.
                        when (status) {
                            "pending" -> {
                                Text("待审批", color = Color(0xFFFF9800), fontSize = 12.sp, modifier = Modifier.padding(end = 8.dp))
                                // After approveUser finishes, the whole list is fetched again and
                                // reassigned, so the row's badge and the pending count come from
                                // the server's state.
                                TextButton(
                                    onClick = { scope.launch { FirestoreManager.approveUser(uid); users = FirestoreManager.getAllUsers() } },
                                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                                ) { Text("通过", color = themedHitGreen(), fontSize = 12.sp) }
                            }
                            "banned" -> Text("⛔", color = Color(0xFFFF4444), fontSize = 14.sp)
                            "active" -> Text("✅", color = themedHitGreen(), fontSize = 14.sp)
                            else -> Text(status, color = themedTextDim(), fontSize = 12.sp)
                        }
                    }
                }
            }

            // The message row appears only when msg holds non-empty text.
            if (msg.isNotEmpty()) { Spacer(Modifier.height(4.dp)); Text(msg, color = Color(0xFF4CAF50), fontSize = 12.sp) }
        }
    }
}

// Small state accessors and setters used by the admin card and the settings screen lambdas.

private fun readAdminCardFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * Assigning value on a MutableState notifies Compose, so composables reading that state recompose
 * with the new flag.
 */
private fun writeAdminCardFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readAdminCardText(state: MutableState<String>): String = state.value

private fun writeAdminCardText(state: MutableState<String>, value: String) { state.value = value }

/**
 * Returns the same uid, name and status triples used by the admin user list.
 */
private fun readAdminCardItems(state: MutableState<List<Triple<Int, String, String>>>): List<Triple<Int, String, String>> = state.value

private fun writeAdminCardItems(state: MutableState<List<Triple<Int, String, String>>>, value: List<Triple<Int, String, String>>) { state.value = value }

private fun readAdminCardValue(state: MutableState<String>): String = state.value

private fun writeAdminCardValue(state: MutableState<String>, value: String) { state.value = value }

private fun writeSettingsText(state: MutableState<String>, value: String) { state.value = value }

/**
 * Takes a read-only State, so this helper can only read the set and has no matching writer.
 */
private fun readSettingsSet(state: State<Set<String>>): Set<String> = state.value

private fun writeSettingsValue(state: MutableState<String>, value: String) { state.value = value }

private fun writeSettingsNote(state: MutableState<String>, value: String) { state.value = value }

/**
 * Replaces the whole VersionInfo object held in the state rather than changing it in place.
 */
private fun writeVersionInfo(state: MutableState<VersionInfo>, value: VersionInfo) { state.value = value }
