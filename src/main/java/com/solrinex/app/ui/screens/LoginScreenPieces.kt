package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.themedCardBackground
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedTextPrimary

/**
 * Login and registration (the version whose handlers are LoginSubmitAction, LinkAccountAction,
 * loadRegMode and the field handlers); the layout and texts follow LoginScreen.kt. onLoginSuccess
 * runs after the session has been stored in AuthManager.
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit) {
    val scope = rememberCoroutineScope()
    val isLoginMode = remember { mutableStateOf(true) }
    val account = remember { mutableStateOf(AuthManager.savedAccount ?: "") }
    val password = remember { mutableStateOf(AuthManager.savedPassword ?: "") }
    val saveCredentials = remember { mutableStateOf(AuthManager.saveCredentials) }
    val username = remember { mutableStateOf("") }
    val password2 = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val regMode = remember { mutableStateOf("open") }
    val showLinkDialog = remember { mutableStateOf(false) }
    val linkUsername = remember { mutableStateOf("") }
    val linkOldPwd = remember { mutableStateOf("") }
    val linkExistingSource = remember { mutableStateOf("彩聊") }

    LaunchedEffect(Unit) { loadRegMode(regMode) }

    val gold = themedGoldPrimary()
    val textColor = themedTextPrimary()
    val cardBg = themedCardBackground()
    val submit = LoginSubmitAction(
        scope, isLoading, errorMsg, onLoginSuccess, isLoginMode, account, password, saveCredentials, regMode,
        password2, username, email, phone, linkUsername, linkExistingSource, linkOldPwd, showLinkDialog
    )

    Column(modifier = Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Text("六叔公", fontSize = 36.sp, color = gold, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
        Text(if (isLoginMode.value) "登录" else "注册", fontSize = 22.sp, color = textColor, fontWeight = FontWeight.Medium, modifier = Modifier.padding(bottom = 24.dp))
        Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = cardBg)) {
            Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                if (isLoginMode.value) {
                    LoginField(account, AccountChanged(account, errorMsg), "账号", gold)
                    LoginField(password, PasswordFieldChanged(password, errorMsg), "密码", gold, KeyboardType.Password)
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = saveCredentials.value, onCheckedChange = SaveCredentialsChanged(saveCredentials), colors = CheckboxDefaults.colors(checkedColor = gold))
                        Text("保存账号密码", color = textColor, fontSize = 14.sp)
                    }
                } else {
                    LoginField(username, AccountChanged(username, errorMsg), "用户名", gold)
                    LoginField(password, PasswordChanged(password, errorMsg), "密码", gold, KeyboardType.Password)
                    LoginField(password2, PasswordChanged(password2, errorMsg), "确认密码", gold, KeyboardType.Password)
                    LoginField(email, AccountChanged(email, errorMsg), "邮箱", gold, KeyboardType.Email)
                    LoginField(phone, AccountChanged(phone, errorMsg), "手机号", gold, KeyboardType.Phone)
                    if (regMode.value == "approval") {
                        Text("⚠️ 审批模式：注册后需管理员审批才能登录", color = Color(0xFFFF9800), fontSize = 12.sp)
                    } else if (regMode.value == "closed") {
                        Text("⛔ 注册已关闭，请联系管理员", color = Color(0xFFFF4444), fontSize = 14.sp)
                    }
                }
                if (errorMsg.value.isNotEmpty()) {
                    Text(errorMsg.value, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                }
                Button(
                    onClick = submit, modifier = Modifier.fillMaxWidth(), enabled = !isLoading.value,
                    shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = gold)
                ) { LoginButtonLabel(isLoading, isLoginMode)(this) }
                TextButton(onClick = ToggleModeAction(isLoginMode, errorMsg, password2), modifier = Modifier.fillMaxWidth()) {
                    ModeSwitchLabel(gold, isLoginMode, regMode)(this)
                }
            }
        }
    }
    // 关联已有账号弹窗
    if (showLinkDialog.value) {
        AlertDialog(
            onDismissRequest = HideLinkDialogAction(showLinkDialog),
            title = { Text("关联已有账号", color = gold) },
            text = {
                Column {
                    Text("该账号已在「${linkExistingSource.value}」注册，输入原密码即可完成关联。", color = textColor, fontSize = 14.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    OutlinedTextField(
                        value = linkOldPwd.value, onValueChange = SetLinkOldPwdAction(linkOldPwd),
                        modifier = Modifier.fillMaxWidth(),
                        label = { LinkExistingSourceLabel(linkExistingSource) },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        colors = OutlinedTextFieldDefaults.colors(cursorColor = gold, focusedBorderColor = gold),
                        singleLine = true)
                }
            },
            confirmButton = {
                TextButton(onClick = LinkAccountAction(scope, linkOldPwd, errorMsg, isLoading, linkUsername, showLinkDialog, isLoginMode, account, password)) {
                    ConfirmLinkText(gold)
                }
            },
            dismissButton = { TextButton(onClick = HideLinkDialogAction(showLinkDialog)) { Text("取消") } },
            containerColor = cardBg,
            titleContentColor = gold
        )
    }
}

@Composable
private fun LoginField(state: MutableState<String>, onChange: (String) -> Unit, label: String, gold: Color, type: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = state.value, onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        visualTransformation = if (type == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        colors = OutlinedTextFieldDefaults.colors(cursorColor = gold, focusedBorderColor = gold),
        singleLine = true)
}

/**
 * Returns a callback that closes the link dialog by clearing its flag.
 */
private fun HideLinkDialogAction(showLinkDialog: MutableState<Boolean>): () -> Unit {
    return { showLinkDialog.value = false }
}

/**
 * Returns a setter that stores every edited value into linkOldPwd.
 */
private fun SetLinkOldPwdAction(linkOldPwd: MutableState<String>): (String) -> Unit {
    return { linkOldPwd.value = it }
}
