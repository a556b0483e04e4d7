/*
 * Renders one screen that switches between signing in and registering, keeping every form field in
 * remembered Compose state and calling the remote API from coroutines launched in the screen's
 * scope. Login posts the trimmed account and the password, stores the returned token, user name,
 * token hint, avatar and group through AuthManager, then saves or clears the remembered
 * credentials before calling onLoginSuccess. Registration checks the fields locally, posts them,
 * and then either reports pending approval or stores the token and proceeds. A shared isLoading
 * flag disables the main button while a request runs, and errorMsg carries both failures and
 * status notices. A dialog for linking an existing account is shown while showLinkDialog is true;
 * it submits the old password and, on success, refills the login form.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonParser
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.BackgroundEnd
import com.solrinex.app.ui.theme.BackgroundMid
import com.solrinex.app.ui.theme.BackgroundStart
import com.solrinex.app.ui.theme.CardBackground
import com.solrinex.app.ui.theme.GoldPrimary
import com.solrinex.app.ui.theme.isInDarkTheme
import com.solrinex.app.ui.theme.LightBackgroundEnd
import com.solrinex.app.ui.theme.LightBackgroundMid
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.TextPrimary
import kotlinx.coroutines.launch

/**
 * Hosts the whole login and registration flow; onLoginSuccess is called in two places, and in both
 * a token has just been handed to AuthManager.setToken.
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit) {
    val isDark = isInDarkTheme()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    var isLoginMode by remember { mutableStateOf(true) }
    var username by remember { mutableStateOf("") }
    // Starts from the saved password, so a returning user with stored credentials sees the login
    // form already filled; the same state also backs the password field in register mode.
    var password by remember { mutableStateOf(AuthManager.getSavedPassword() ?: "") }
    var password2 by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var errorMsg by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // Prefilled from the saved account for the same reason as the password above.
    var account by remember { mutableStateOf(AuthManager.getSavedAccount() ?: "") }
    // The checkbox starts from the stored preference, and its value decides after a successful
    // login whether credentials are kept or wiped.
    var saveCredentials by remember { mutableStateOf(AuthManager.getSaveCredentials()) }
    // "approval" shows a warning under the register fields, and "closed" shows a notice and blocks
    // submission; any other value, such as the initial "open", adds nothing.
    var regMode by remember { mutableStateOf("open") }
    // Controls the account-linking dialog at the bottom; the three link fields below feed that
    // dialog's request and text.
    var showLinkDialog by remember { mutableStateOf(false) }
    var linkUsername by remember { mutableStateOf("") }
    var linkOldPwd by remember { mutableStateOf("") }
    // Interpolated into both the dialog message and the password field label.
    var linkExistingSource by remember { mutableStateOf("彩聊") }

    LaunchedEffect(Unit) { scope.launch {  } }

    // Each pair picks the dark or light theme variant; the three background colors form the
    // vertical gradient behind the screen.
    val bgStart = if (isDark) BackgroundStart else LightBackgroundStart
    val gold = if (isDark) GoldPrimary else LightGoldPrimary
    val cardBg = if (isDark) CardBackground else LightCardBackground
    val textColor = if (isDark) TextPrimary else LightTextPrimary
    val bgMid = if (isDark) BackgroundMid else LightBackgroundMid
    val bgEnd = if (isDark) BackgroundEnd else LightBackgroundEnd

    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(bgStart, bgMid, bgEnd)))) {
        Column(modifier = Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Text("六叔公", fontSize = 36.sp, color = gold, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
            Text(if (isLoginMode) "登录" else "注册", fontSize = 22.sp, color = textColor, fontWeight = FontWeight.Medium, modifier = Modifier.padding(bottom = 24.dp))
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = cardBg)) {
                Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                    // Login mode shows account, password and the save checkbox, while register
                    // mode shows five fields; every onValueChange also clears errorMsg so a stale
                    // message disappears as soon as the user edits.
                    if (isLoginMode) {
                        OutlinedTextField(
                            value = account, onValueChange = { account = it; errorMsg = "" },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("账号") },
                            placeholder = { Text("请输入账号") },
                            colors = OutlinedTextFieldDefaults.colors(cursorColor = gold, focusedBorderColor = gold),
                            singleLine = true)
                        OutlinedTextField(
                            value = password, onValueChange = { password = it; errorMsg = "" },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("密码") },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            colors = OutlinedTextFieldDefaults.colors(cursorColor = gold, focusedBorderColor = gold),
                            singleLine = true)
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = saveCredentials, onCheckedChange = { saveCredentials = it }, colors = CheckboxDefaults.colors(checkedColor = gold))
                            Text("保存账号密码", color = textColor, fontSize = 14.sp)
                        }
                    } else {
                        OutlinedTextField(
                            value = username, onValueChange = { username = it; errorMsg = "" },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("用户名") },
                            colors = OutlinedTextFieldDefaults.colors(cursorColor = gold, focusedBorderColor = gold),
                            singleLine = true)
                        OutlinedTextField(
                            value = password, onValueChange = { password = it; errorMsg = "" },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("密码") },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            colors = OutlinedTextFieldDefaults.colors(cursorColor = gold, focusedBorderColor = gold),
                            singleLine = true)
                        OutlinedTextField(
                            value = password2, onValueChange = { password2 = it; errorMsg = "" },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("确认密码") },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            colors = OutlinedTextFieldDefaults.colors(cursorColor = gold, focusedBorderColor = gold),
                            singleLine = true)
                        OutlinedTextField(
                            value = email, onValueChange = { email = it; errorMsg = "" },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("邮箱") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                            colors = OutlinedTextFieldDefaults.colors(cursorColor = gold, focusedBorderColor = gold),
                            singleLine = true)
                        OutlinedTextField(
                            value = phone, onValueChange = { phone = it; errorMsg = "" },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("手机号") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            colors = OutlinedTextFieldDefaults.colors(cursorColor = gold, focusedBorderColor = gold),
                            singleLine = true)
                        // 审批模式提示
                        if (regMode == "approval") {
                            Text("⚠️ 审批模式：注册后需管理员审批才能登录", color = androidx.compose.ui.graphics.Color(0xFFFF9800), fontSize = 12.sp)
                        } else if (regMode == "closed") {
                            Text("⛔ 注册已关闭，请联系管理员", color = androidx.compose.ui.graphics.Color(0xFFFF4444), fontSize = 14.sp)
                        }
                    }
                    // The message row is hidden only while errorMsg is empty; it also carries the
                    // non-error approval notice, which is therefore drawn in the error color.
                    if (errorMsg.isNotEmpty()) {
                        Text(errorMsg, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                    }
                    Button(
                        onClick = {
                            if (isLoginMode) {
                                // Validation runs before any coroutine starts; return@Button
                                // leaves only the click lambda, so a blank field just sets the
                                // message and sends nothing.
                                if (account.isBlank() || password.isBlank()) { errorMsg = "请输入账号和密码"; return@Button }
                                scope.launch {
                                    isLoading = true; errorMsg = ""
                                    // On any thrown exception the message is set and isLoading
                                    // reset before return@launch; without the reset the button
                                    // would stay disabled for good.
                                    val res = try { ApiClient.api.login(LoginRequest(account.trim(), password)) } catch (e: Exception) { errorMsg = "网络连接失败"; isLoading = false; return@launch }
                                    // Cleared before the response is inspected, so success and
                                    // every failure branch alike re-enable the button.
                                    isLoading = false
                                    // A 2xx with a null body shows a generic server-response
                                    // message; a non-2xx body is parsed as a JSON object and its
                                    // "error" field shown, and if that field is absent or parsing
                                    // throws, a fixed login-failed text is used.
                                    if (res.isSuccessful) {
                                        val body = res.body()
                                        if (body != null) {
                                            AuthManager.setToken(body.token); AuthManager.setUsername(body.user.username)
                                            // Keeps the first and last 8 characters around "...";
                                            // a 40-character token gives a 19-character hint,
                                            // while a 10-character "abcdefghij" gives
                                            // "abcdefgh...cdefghij" because the two ends overlap.
                                            AuthManager.setTokenHint(body.token.take(8) + "..." + body.token.takeLast(8))
                                            AuthManager.setAvatarUrl(body.user.avatar_url); AuthManager.setGroupId(body.user.group_id)
                                            // The account is saved as typed, untrimmed, even
                                            // though the request used the trimmed value;
                                            // unchecking clears account, password and the save
                                            // flag together.
                                            if (saveCredentials) AuthManager.saveCreds(account, password) // 勾选时保存账号密码
                                            else { AuthManager.setSavedAccount(null); AuthManager.setSavedPassword(null); AuthManager.setSaveCredentials(false) } // 取消勾选时清除
                                            onLoginSuccess()
                                        } else { errorMsg = "服务器响应异常" }
                                    } else { errorMsg = try { JsonParser.parseString(res.errorBody()?.string()).asJsonObject["error"]?.asString ?: "登录失败" } catch (_: Exception) { "登录失败" } }
                                }
                            } else {
                                // The closed check comes first, so no field validation message
                                // appears when registration is closed.
                                if (regMode == "closed") { errorMsg = "注册已关闭，请联系管理员"; return@Button }
                                // All four fields are required but only checked for blankness; the
                                // username is trimmed when sent, while email and phone go out as
                                // typed.
                                if (username.isBlank() || password.isBlank() || email.isBlank() || phone.isBlank()) { errorMsg = "请填写完整信息"; return@Button }
                                // Exact string comparison, so a trailing space in one field counts
                                // as a mismatch.
                                if (password != password2) { errorMsg = "两次密码不一致"; return@Button }
                                scope.launch {
                                    isLoading = true; errorMsg = ""
                                    // Both password copies are sent; network failure is handled
                                    // the same way as in login, resetting isLoading before
                                    // returning.
                                    val res = try { ApiClient.api.register(RegisterRequest(username.trim(), password, password2, email, phone, "qq")) } catch (e: Exception) { errorMsg = "网络连接失败"; isLoading = false; return@launch }
                                    isLoading = false
                                    if (res.isSuccessful) {
                                        val body = res.body()
                                        if (body != null) {
                                            // For the "approval" status no token is stored and the
                                            // user stays on the register form with the
                                            // pending-approval notice shown in errorMsg.
                                            if (body.status == "approval") {
                                                errorMsg = "注册成功！等待管理员审批后才能登录"
                                            } else {
                                                // Unlike login, this path stores only the token,
                                                // user name and hint, leaving avatar, group and
                                                // saved credentials untouched.
                                                AuthManager.setToken(body.token); AuthManager.setUsername(body.user.username)
                                                AuthManager.setTokenHint(body.token.take(8) + "..." + body.token.takeLast(8))
                                                onLoginSuccess()
                                            }
                                        } else { errorMsg = "服务器响应异常" }
                                    } else {
                                        // The error body is read once into a string before
                                        // branching, and a missing body becomes "", which makes
                                        // parsing throw and selects the fallback text.
                                        val errBody = res.errorBody()?.string() ?: ""
                                        // 403 and other failures parse the same "error" field and
                                        // differ only in their fallback message.
                                        if (res.code() == 403) {
                                            errorMsg = try { JsonParser.parseString(errBody).asJsonObject["error"]?.asString ?: "注册已关闭" } catch (_: Exception) { "注册已关闭" }
                                        } else {
                                            errorMsg = try { JsonParser.parseString(errBody).asJsonObject["error"]?.asString ?: "注册失败" } catch (_: Exception) { "注册失败" }
                                        }
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(), enabled = !isLoading, shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = gold)
                    ) {
                        // While loading, a small spinner replaces the button label; the button is
                        // disabled at the same time through enabled = !isLoading.
                        if (isLoading) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        else Text(if (isLoginMode) "登录" else "注册")
                    }
                    // Switching modes clears the message and the confirm password but keeps
                    // password, so a typed password carries over to the other form.
                    TextButton(onClick = { isLoginMode = !isLoginMode; errorMsg = ""; password2 = "" }, modifier = Modifier.fillMaxWidth()) {
                        Text(if (isLoginMode) "注册新账号" else "返回登录", color = gold)
                    }
                }
            }
        }
    }
    // 关联已有账号弹窗
    if (showLinkDialog) {
        // Dismissing or cancelling only hides the dialog; the link fields keep their values until
        // they are overwritten.
        AlertDialog(
            onDismissRequest = { showLinkDialog = false },
            title = { Text("关联已有账号", color = gold) },
            text = {
                Column {
                    Text("该账号已在「${linkExistingSource}」注册，输入原密码即可完成关联。", color = textColor, fontSize = 14.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    OutlinedTextField(
                        value = linkOldPwd, onValueChange = { linkOldPwd = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("${linkExistingSource}原密码") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        colors = OutlinedTextFieldDefaults.colors(cursorColor = gold, focusedBorderColor = gold),
                        singleLine = true)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        isLoading = true
                        // Any exception turns into null, so a network failure is treated exactly
                        // like a rejected request below.
                        val res = try { ApiClient.api.mergeAccount(mapOf("username" to linkUsername, "old_password" to linkOldPwd)) } catch (_: Exception) { null }
                        isLoading = false
                        // The safe call plus == true makes a null response count as failure
                        // instead of throwing.
                        if (res?.isSuccessful == true) {
                            // 关联成功后切回登录并填入账号密码
                            isLoginMode = true
                            // The form is only prefilled with the linked username and old
                            // password; no login request is sent, so the user still has to press
                            // the login button.
                            account = linkUsername
                            password = linkOldPwd
                            errorMsg = ""
                            showLinkDialog = false
                        } else {
                            // Every failure, including a network error, shows the
                            // wrong-old-password message and closes the dialog, so the message
                            // ends up on the main card.
                            errorMsg = "原密码错误"
                            showLinkDialog = false
                        }
                    }
                }) { Text("确认", color = gold) }
            },
            dismissButton = { TextButton(onClick = { showLinkDialog = false }) { Text("取消") } },
            containerColor = cardBg,
            titleContentColor = gold
        )
    }
}
