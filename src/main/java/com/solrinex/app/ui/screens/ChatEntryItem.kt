/*
 * Home card that opens chat. It owns the login progress flag, the error text and the
 * permission-dialog flag, and hands all three to LoginAndOpenChatAction, which writes them. The
 * composable only reads them back to show the spinner and the two dialogs. The scope comes from
 * rememberCoroutineScope, so any login the action launches is cancelled when the card leaves
 * composition.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.solrinex.app.ui.navigation.Screen
import com.solrinex.app.ui.theme.themedCardBackground
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedTextPrimary
import com.solrinex.app.viewmodel.MainViewModel

/** The home list's way into chat: a tap runs LoginAndOpenChatAction (role check, chat login, chat route). */
@Composable
fun ChatEntryItem(viewModel: MainViewModel, navController: NavController) {
    val scope = rememberCoroutineScope()
    val isLoggingIn = remember { mutableStateOf(false) }
    val loginError = remember { mutableStateOf<String?>(null) }
    val showPermissionDialog = remember { mutableStateOf(false) }
    // Remembered without keys: the action keeps the first scope, viewModel and navController it
    // was built with, even if later calls pass different ones.
    val onClick = remember { LoginAndOpenChatAction(scope, viewModel, navController, isLoggingIn, loginError, showPermissionDialog) }

    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)
            .clickable(enabled = !isLoggingIn.value, onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = themedCardBackground())
    ) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(Screen.Chat.icon, fontSize = 22.sp)
            Spacer(Modifier.width(10.dp))
            Text("彩聊", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = themedTextPrimary(), modifier = Modifier.weight(1f))
            // A spinner replaces the arrow for as long as the login flag is set.
            if (isLoggingIn.value) CircularProgressIndicator(Modifier.size(18.dp), color = themedGoldPrimary(), strokeWidth = 2.dp)
            else Text("›", fontSize = 20.sp, color = themedGoldPrimary())
        }
    }

    // Shown while the flag is set. The outside-dismiss path and the button both take the same
    // state, so either one closes it.
    if (showPermissionDialog.value) {
        AlertDialog(
            onDismissRequest = DismissPermissionDialog(showPermissionDialog),
            title = { Text("无权限") },
            text = { Text("聊天室仅对VIP会员开放") },
            confirmButton = { PermissionDialogDismissButton(showPermissionDialog)() }
        )
    }
    // Any non-null error text opens this dialog; clearing the text back to null is what closes it.
    if (loginError.value != null) {
        AlertDialog(
            onDismissRequest = ClearLoginError(loginError),
            title = { Text("提示") },
            text = { LoginErrorText(loginError)() },
            confirmButton = { LoginErrorDismissButton(loginError)() }
        )
    }
}
