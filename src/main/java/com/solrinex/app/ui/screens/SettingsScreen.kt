/*
 * Draws the settings page as one scrolling column of cards, with an update dialog drawn over it
 * when a newer version is found. Most rows read a StateFlow from a manager object through
 * collectAsState and write back through that object's setter or through a handler built by a
 * helper, so a control changes only when the flow emits. The update check goes through
 * MainViewModel.checkUpdate with a success callback and an error callback: it runs once on entry
 * and again on each button press, and its results drive the messages shown and the dialog. The
 * account section switches on AuthManager's login state and role, and the developer section starts
 * and stops the view model's simulated draw.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.pm.PackageInfoCompat
import androidx.navigation.NavController
import com.solrinex.app.model.VersionInfo
import com.solrinex.app.ui.theme.AlertSettingsManager
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.ChatNotifyManager
import com.solrinex.app.ui.theme.DrawBarSizeManager
import com.solrinex.app.ui.theme.ModuleVisibilityManager
import com.solrinex.app.ui.theme.ThemeManager
import com.solrinex.app.ui.theme.themedBackgroundBrush
import com.solrinex.app.ui.theme.themedCardBackground
import com.solrinex.app.ui.theme.themedCardBorder
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedHitGreen
import com.solrinex.app.ui.theme.themedMissRed
import com.solrinex.app.ui.theme.themedTextDim
import com.solrinex.app.ui.theme.themedTextPrimary
import com.solrinex.app.ui.theme.themedTextSecondary
import com.solrinex.app.viewmodel.MainViewModel
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(viewModel: MainViewModel, navController: NavController? = null, onLogout: () -> Unit = {}) {
    val context = LocalContext.current
    // Tied to this screen's composition and cancelled when SettingsScreen leaves it. It is also
    // handed to the email alert toggle and the download action below.
    val scope = rememberCoroutineScope()
    // A non-null value opens the update dialog. A check that succeeds with null, and sets no
    // error, counts as "already up to date".
    var versionInfo by remember { mutableStateOf<VersionInfo?>(null) }
    var isChecking by remember { mutableStateOf(false) }
    // Kept as MutableState objects, not only as delegates, so SettingsDownloadAction gets the
    // state holders themselves. The delegates on the next two lines read and write the same
    // objects, so both this screen and the action see the same values.
    val downloading = remember { mutableStateOf(false) }
    val progress = remember { mutableStateOf("") }
    var isDownloading by downloading
    var downloadProgress by progress
    var downloadSource by remember { mutableStateOf("NAS") }
    var updateError by remember { mutableStateOf<String?>(null) }
    // True once a check has finished, by success or by error. It is cleared when a new check
    // starts and when the update dialog is put off, so the "up to date" line only follows a fresh
    // result.
    var isCheckDone by remember { mutableStateOf(false) }

    // 进入页面自动检查更新
    LaunchedEffect(Unit) {
        // The version code comes from the installed package, and toInt keeps only its low 32 bits.
        // If this lookup throws, the exception is swallowed and isCheckDone stays false, so no
        // result message appears. This automatic check never sets isChecking, so the button stays
        // enabled while it runs.
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            val current = PackageInfoCompat.getLongVersionCode(pi).toInt()
            // Both callbacks set isCheckDone. The first stores the result, which may be null; the
            // second stores the error text.
            viewModel.checkUpdate(current, { versionInfo = it; isCheckDone = true }, { err -> updateError = err; isCheckDone = true })
        } catch (e: Exception) { /* ignore */ }
    }

    Column(modifier = Modifier
        .fillMaxSize()
        .background(themedBackgroundBrush())
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        // 标题
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(themedMissRed())
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text("⚙️ 设置", color = themedGoldPrimary(), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(16.dp))

        // 外观模式
        SettingsCard(title = "外观模式") {
            // The radio selection follows the flow value and has no local copy. A tap calls
            // setThemeMode with the stored key ("system", "light" or "dark"), and the button shows
            // as selected once the flow emits that key.
            val mode by ThemeManager.themeMode.collectAsState()

            val options = listOf(
                "system" to "跟随系统",
                "light" to "浅色模式",
                "dark" to "深色模式"
            )
            for ((value, label) in options) {
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = mode == value,
                        onClick = { ThemeManager.setThemeMode(value, context) },
                        colors = RadioButtonDefaults.colors(selectedColor = themedGoldPrimary(), unselectedColor = themedTextDim())
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(label, color = themedTextPrimary(), fontSize = 15.sp)
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // 开奖区域大小
        SettingsCard(title = "开奖区域大小") {
            // Both the radio choice and the scale slider live in StopModeSelector below.
            StopModeSelector()
        }

        Spacer(Modifier.height(12.dp))

        // 版本信息
        SettingsCard(title = "版本信息") {
            // This label is a fixed string. The number sent to checkUpdate is read from the
            // package at run time.
            Text("当前版本: v1.9.133", color = themedTextPrimary(), fontSize = 14.sp)
            Spacer(Modifier.height(8.dp))
            // The onClick returns early while a check is running. Before a new check it clears the
            // old error and done flag, so earlier messages disappear. If the package lookup throws
            // and the exception has no message, updateError stays null and isCheckDone stays
            // false, so nothing is shown. The button is only re-enabled when a callback or the
            // catch clears isChecking.
            Button(
                onClick = {
                    if (isChecking) return@Button
                    isChecking = true; updateError = null; isCheckDone = false
                    try {
                        val pi = context.packageManager.getPackageInfo(context.packageName, 0)
                        val current = PackageInfoCompat.getLongVersionCode(pi).toInt()
                        viewModel.checkUpdate(
                            current,
                            { vi ->
                                versionInfo = vi; isChecking = false; isCheckDone = true
                            },
                            { err -> updateError = err; isChecking = false; isCheckDone = true }
                        )
                    } catch (e: Exception) { updateError = e.message; isChecking = false }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isChecking,
                colors = ButtonDefaults.buttonColors(containerColor = themedGoldPrimary().copy(alpha = 0.2f))
            ) { Text(if (isChecking) "检查中..." else "检查更新") }

            // 错误显示
            if (updateError != null) {
                // Any non-null error is shown, including an empty string.
                Spacer(Modifier.height(4.dp))
                Text("⚠️ $updateError", color = Color(0xFFFF6B6B), fontSize = 12.sp)
            }
            // 检查完成 — 当前已是最新版本
            if (isCheckDone && !isChecking && versionInfo == null && updateError == null) {
                // This line appears only after a finished check with no result and no error. For
                // example, success(null) gives isCheckDone = true, versionInfo = null and
                // updateError = null, so the line shows. A non-null result opens the dialog
                // instead.
                Spacer(Modifier.height(4.dp))
                Text("✅ 当前已是最新版本", color = Color(0xFF4CAF50), fontSize = 13.sp)
            }

            // 下载进度
            if (isDownloading || downloadProgress.isNotEmpty()) {
                // This repeats the dialog's download text inside the card. While downloading with
                // no progress text yet, it falls back to the "downloading" placeholder. Progress
                // text that is left over after downloading stops keeps showing.
                Spacer(Modifier.height(8.dp))
                Text(downloadProgress.ifEmpty { "下载中..." }, color = themedTextSecondary(), fontSize = 12.sp)
            }
        }

        Spacer(Modifier.height(12.dp))

        // 首页模块显示
        val visibleModules by viewModel.visibleModules.collectAsState()
        // The card starts collapsed. Its expanded state is remembered by ExpandableSettingsCard,
        // and collapsing it removes these rows from composition.
        ExpandableSettingsCard("首页模块显示", false, "控制首页各模块的显示/隐藏") {
            val ctx = LocalContext.current
            for ((id, name) in ModuleVisibilityManager.MODULES) {
                // An empty visibleModules list shows every module. Otherwise only listed ids get a
                // row. For example, with MODULES holding ids a and b and visibleModules = [a],
                // only a is drawn.
                if (visibleModules.isNotEmpty() && !visibleModules.contains(id)) continue
                // An id with no flow in the visibility map falls back to a remembered true. That
                // switch shows as on, but no flow backs it.
                val visible by ModuleVisibilityManager.visibility[id]?.collectAsState() ?: remember { mutableStateOf(true) }
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    Switch(
                        checked = visible,
                        onCheckedChange = ModuleVisibilityToggle(id, ctx),
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = themedGoldPrimary(),
                            checkedTrackColor = themedGoldPrimary().copy(alpha = 0.3f),
                            uncheckedThumbColor = themedTextDim(),
                            uncheckedTrackColor = themedCardBorder()
                        )
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(name, color = if (visible) themedTextPrimary() else themedTextDim(), fontSize = 14.sp)
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // 消息通知
        ExpandableSettingsCard("聊天消息通知", false, "聊天消息接收控制（应用内横幅提示）") {
            val notifEnabled by ChatNotifyManager.chatMsgEnabled.collectAsState()
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = notifEnabled,
                    onCheckedChange = { ChatNotifyManager.setChatMsgEnabled(it, context) },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = themedGoldPrimary(),
                        checkedTrackColor = themedGoldPrimary().copy(alpha = 0.3f),
                        uncheckedThumbColor = themedTextDim(),
                        uncheckedTrackColor = themedCardBorder()
                    )
                )
                Spacer(Modifier.width(8.dp))
                Column {
                    Text(
                        text = if (notifEnabled) "聊天消息通知已开启" else "聊天消息通知已关闭",
                        color = if (notifEnabled) themedTextPrimary() else themedTextDim(),
                        fontSize = 14.sp
                    )
                    Text(
                        text = "开启后，有新消息时应用内显示横幅提示",
                        color = themedTextDim(),
                        fontSize = 11.sp
                    )
                }
            }
        }

        // 告警设置
        ExpandableSettingsCard("告警设置", false, "告警开关与模块控制") {
            val ctx = LocalContext.current
            // 推送总开关
            val alertPushEnabled by AlertSettingsManager.pushEnabled.collectAsState()
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = alertPushEnabled,
                    onCheckedChange = PushAlertToggle(ctx),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = themedGoldPrimary(), checkedTrackColor = themedGoldPrimary().copy(alpha = 0.3f),
                        uncheckedThumbColor = themedTextDim(), uncheckedTrackColor = themedCardBorder()
                    )
                )
                Spacer(Modifier.width(8.dp))
                Column {
                    Text("系统消息推送", color = if (alertPushEnabled) themedTextPrimary() else themedTextDim(), fontSize = 14.sp)
                    Text("连错≥4期时发送系统通知", color = themedTextDim(), fontSize = 11.sp)
                }
            }
            Spacer(Modifier.height(4.dp))
            // 弹窗告警开关
            val alertDialogEnabled by AlertSettingsManager.dialogEnabled.collectAsState()
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = alertDialogEnabled,
                    onCheckedChange = DialogAlertToggle(ctx),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = themedGoldPrimary(), checkedTrackColor = themedGoldPrimary().copy(alpha = 0.3f),
                        uncheckedThumbColor = themedTextDim(), uncheckedTrackColor = themedCardBorder()
                    )
                )
                Spacer(Modifier.width(8.dp))
                Column {
                    Text("连错弹窗", color = if (alertDialogEnabled) themedTextPrimary() else themedTextDim(), fontSize = 14.sp)
                    Text("连错≥4期时弹出警告弹窗", color = themedTextDim(), fontSize = 11.sp)
                }
            }
            Spacer(Modifier.height(4.dp))
            // 邮件告警开关
            val emailAlertEnabled by AlertSettingsManager.emailAlertEnabled.collectAsState()
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = emailAlertEnabled,
                    onCheckedChange = EmailAlertToggle(ctx, scope),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = themedGoldPrimary(), checkedTrackColor = themedGoldPrimary().copy(alpha = 0.3f),
                        uncheckedThumbColor = themedTextDim(), uncheckedTrackColor = themedCardBorder()
                    )
                )
                Spacer(Modifier.width(8.dp))
                Column {
                    Text("邮件告警", color = if (emailAlertEnabled) themedTextPrimary() else themedTextDim(), fontSize = 14.sp)
                    Text("连错告警邮件推送开关", color = themedTextDim(), fontSize = 11.sp)
                }
            }
            // 分隔线
            Spacer(Modifier.height(12.dp))
            HorizontalDivider(thickness = 1.dp, color = themedCardBorder().copy(alpha = 0.3f))
            Spacer(Modifier.height(8.dp))
            Text("各模块告警开关", color = themedTextDim(), fontSize = 12.sp, modifier = Modifier.padding(bottom = 4.dp))
            // There is one row per entry in ALERT_MODULES. Unlike the home module list above,
            // these rows are not filtered by visibleModules.
            for ((key, name) in AlertSettingsManager.ALERT_MODULES) {
                // A key with no flow in moduleEnabled falls back to a remembered true, the same as
                // the module visibility rows.
                val enabled by AlertSettingsManager.moduleEnabled[key]?.collectAsState() ?: remember { mutableStateOf(true) }
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    Switch(
                        checked = enabled,
                        onCheckedChange = ModuleAlertToggle(key, ctx),
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = themedGoldPrimary(), checkedTrackColor = themedGoldPrimary().copy(alpha = 0.3f),
                            uncheckedThumbColor = themedTextDim(), uncheckedTrackColor = themedCardBorder()
                        )
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(name, color = if (enabled) themedTextPrimary() else themedTextDim(), fontSize = 14.sp)
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // 管理入口
        if (AuthManager.userRole == "super_admin" || AuthManager.userRole == "admin") {
            // This is drawn only when AuthManager.userRole is exactly "super_admin" or "admin".
            AdminCard()
            Spacer(Modifier.height(12.dp))
        }

        // 关于
        SettingsCard(title = "关于") {
        }
        Spacer(Modifier.height(16.dp))

        // 账号信息
        val isLoggedIn = AuthManager.isLoggedIn
        if (isLoggedIn) {
            SettingsCard(title = "账号") {
                // This scope belongs to the account card. A login still running when the card
                // leaves composition, for example after logout, is cancelled with it.
                val loginScope = rememberCoroutineScope()
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("用户: ${AuthManager.username ?: ""}", color = themedTextPrimary(), fontSize = 14.sp)
                    // A null or unrecognised role falls through to the ordinary-member label.
                    val roleText = when (AuthManager.userRole) {
                        "super_admin" -> "超级管理员"
                        "admin" -> "管理员"
                        "vip" -> "VIP"
                        "platinum_vip" -> "高级VIP"
                        else -> "普通会员"
                    }
                    Text(roleText, color = themedGoldPrimary(), fontSize = 12.sp)
                }
                Spacer(Modifier.height(8.dp))
                // 折叠切换登录/修改密码表单
                val showLoginForm = remember { mutableStateOf(false) }
                val loginUsername = remember { mutableStateOf("") }
                val loginPassword = remember { mutableStateOf("") }
                val loginMsg = remember { mutableStateOf("") }
                val loginLoading = remember { mutableStateOf(false) }
                // Toggling the form also clears the last message, so reopening it shows no stale
                // result.
                TextButton(onClick = { showLoginForm.value = !showLoginForm.value; loginMsg.value = "" }) {
                    Text("重新登录 / 修改密码")
                }
                if (showLoginForm.value) {
                    OutlinedTextField(
                        value = loginUsername.value, onValueChange = { loginUsername.value = it },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp),
                        label = { Text("用户名") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = loginPassword.value, onValueChange = { loginPassword.value = it },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp),
                        label = { Text("密码") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true
                    )
                    if (loginMsg.value.isNotEmpty()) {
                        // The message is green only when it starts with "成功", which is the exact
                        // text set on success. Any error text, or the empty-field warning, is
                        // shown red.
                        Text(loginMsg.value, color = Color(if (loginMsg.value.startsWith("成功")) 0xFF4CAF50 else 0xFFFF6B6B), fontSize = 12.sp)
                    }
                    // The blank check runs on the raw text, but the trimmed text is sent. For
                    // example, "  " is rejected and " bob " is sent as "bob". On success, visible
                    // modules are reloaded so the filter above follows the new account, and both
                    // fields are cleared. An exception's message is shown, with "登录失败" used when
                    // it is null. The finally block always re-enables the button.
                    Button(
                        onClick = {
                            if (loginUsername.value.isBlank() || loginPassword.value.isBlank()) {
                                loginMsg.value = "用户名和密码不能为空"
                                return@Button
                            }
                            loginLoading.value = true
                            loginMsg.value = ""
                            loginScope.launch {
                                try {
                                    AuthManager.loginAuth(loginUsername.value.trim(), loginPassword.value.trim())
                                    viewModel.loadVisibleModules()
                                    loginMsg.value = "成功"
                                    loginUsername.value = ""
                                    loginPassword.value = ""
                                } catch (e: Exception) {
                                    loginMsg.value = e.message ?: "登录失败"
                                } finally {
                                    loginLoading.value = false
                                }
                            }
                        },
                        modifier = Modifier.padding(top = 4.dp),
                        enabled = !loginLoading.value,
                        colors = ButtonDefaults.buttonColors(containerColor = themedGoldPrimary())
                    ) { Text(if (loginLoading.value) "登录中..." else "登录") }
                }
                Spacer(Modifier.height(8.dp))
                // AuthManager.logout runs before onLogout, so the parent's callback sees the
                // logged-out state.
                Button(
                    onClick = {
                        AuthManager.logout()
                        onLogout()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF4444))
                ) { Text("退出登录") }
            }
        } else {
            // This is the same layout as SettingsCard, written inline. onLogout is reused here to
            // bring up the login screen.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = themedCardBackground())
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("账号", color = themedGoldPrimary(), fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
                    Text("未登录", color = themedTextDim(), fontSize = 14.sp, modifier = Modifier.padding(vertical = 8.dp))
                    Text("登录后可记录选号、查看战绩", color = themedTextDim(), fontSize = 12.sp, modifier = Modifier.padding(bottom = 8.dp))
                    // Login is not a route: the app shows the login screen while its logged-in state is off.
                    TextButton(onClick = { onLogout() }) {
                        Text("登录")
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))

        // 开发者选项
        ExpandableSettingsCard("开发者选项", false, "模拟开奖测试") {
            val isSimMode by viewModel.simMode.collectAsState()
            val simPhase by viewModel.simPhase.collectAsState()
            // These are remembered inside the collapsible body, so collapsing the developer card
            // closes the dialog and drops the typed period.
            var showSimDialog by remember { mutableStateOf(false) }
            var simPeriod1 by remember { mutableStateOf("") }
            var simStatusText by remember { mutableStateOf<String?>(null) }
            // simPhase maps "drawing" to red and "paused" to orange. Any other value, including an
            // unknown one, reads as idle in the dim colour.
            Text("模拟状态: ${when (simPhase) { "drawing" -> "开奖中"; "paused" -> "已暂停（本轮完成）"; else -> "空闲" }}",
                color = when (simPhase) { "drawing" -> Color(0xFFFF6B6B); "paused" -> Color(0xFFFFA726); else -> themedTextDim() }, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // isSimMode, not simPhase, chooses between the start and stop buttons.
            if (!isSimMode) {
                Button(
                    onClick = { showSimDialog = true },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = themedGoldPrimary().copy(alpha = 0.2f))
                ) { Text("开始模拟开奖") }
            } else {
                Button(
                    onClick = { viewModel.stopSimDraw() },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF4444).copy(alpha = 0.2f))
                ) { Text("停止模拟") }
            }

            if (showSimDialog) {
                // Confirm worked cases: "abc" fails toIntOrNull and "0" fails the < 1 check, and
                // each sets a ❌ status and keeps the dialog open. "1234" passes, so startSimDraw
                // is called, the dialog closes and the status clears. The typed period is not
                // cleared on success, so it reappears when the dialog is reopened. Dismissing or
                // cancelling clears it.
                AlertDialog(
                    onDismissRequest = { showSimDialog = false; simPeriod1 = ""; simStatusText = null },
                    title = { Text("开始模拟开奖") },
                    text = {
                        Column {
                            Text("输入要开奖的期号（起始期号，另一期自动推算）：", fontSize = 13.sp, color = themedTextSecondary())
                            Spacer(Modifier.height(8.dp))
                            // On confirm the text is parsed with toIntOrNull, which rejects
                            // non-numbers and values beyond the Int range. Values below 1 are
                            // rejected too. The number is only checked: the simulated draw
                            // (/api/sim-start) takes no period.
                            OutlinedTextField(
                                value = simPeriod1,
                                onValueChange = { simPeriod1 = it },
                                label = { Text("期号 (如 1234)") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth()
                            )
                            val status = simStatusText
                            // Only validation errors, which always start with ❌, are ever stored
                            // here. The green branch is reached only by text that does not start
                            // with ❌.
                            if (!status.isNullOrEmpty()) {
                                Spacer(Modifier.height(4.dp))
                                Text(status, fontSize = 12.sp,
                                    color = if (status.startsWith("❌")) Color(0xFFFF6B6B) else Color(0xFF4CAF50))
                            }
                        }
                    },
                    confirmButton = {
                        TextButton(onClick = {
                            val p1 = simPeriod1.toIntOrNull()
                            if (p1 == null) { simStatusText = "❌ 请输入有效的期号"; return@TextButton }
                            if (p1 < 1) { simStatusText = "❌ 期号不能小于1"; return@TextButton }
                            viewModel.startSimDraw()
                            showSimDialog = false
                            simStatusText = null
                        }) { Text("开始") }
                    },
                    dismissButton = { TextButton(onClick = { showSimDialog = false; simPeriod1 = ""; simStatusText = null }) { Text("取消") } }
                )
            }
        }
    }

    // 版本更新弹窗
    versionInfo?.let { vi ->
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                Button(
                    onClick = SettingsDownloadAction(scope, vi, downloading, progress, context),
                    enabled = !isDownloading,
                    colors = ButtonDefaults.buttonColors(containerColor = themedHitGreen())
                ) { Text("立即更新") }
            },
            dismissButton = { TextButton(onClick = { versionInfo = null; isCheckDone = false }) { Text("稍后再说") } },
            title = { Text("🆕 发现新版本 v${vi.versionName}", color = themedGoldPrimary(), fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // The dialog is drawn after the column, so it overlays the page.
                    // onDismissRequest does nothing, so tapping outside or going back does not
                    // close it. Only "稍后再说" clears versionInfo and isCheckDone. "立即更新" is disabled
                    // while isDownloading is true.
                    Text("当前版本: v1.9.133", color = themedTextSecondary(), fontSize = 14.sp)
                    // The change log is shown only when getDisplayLog returns non-empty text.
                    if (vi.getDisplayLog().isNotEmpty()) {
                        Spacer(Modifier.height(8.dp))
                        Text(vi.getDisplayLog(), color = themedTextPrimary(), fontSize = 14.sp)
                    }
                    // 下载进度
                    if (isDownloading || downloadProgress.isNotEmpty()) {
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The spinner shows only while downloading. After that, any remaining
                            // progress text is shown on its own.
                            if (isDownloading) {
                                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = themedGoldPrimary(), strokeWidth = 2.dp)
                                Spacer(Modifier.width(8.dp))
                            }
                            Text(downloadProgress.ifEmpty { "下载中..." }, color = themedTextSecondary(), fontSize = 13.sp)
                        }
                    }
                }
            },
            containerColor = themedCardBackground()
        )
    }
}

// Section card: a bold title over the content column, in the style of the logged-out account card.
@Composable
private fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = themedCardBackground())
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, color = themedGoldPrimary(), fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
            // Content runs in ColumnScope, so a caller's children stack vertically under the title
            // inside the 16 dp padding.
            content()
        }
    }
}

// Draw bar size: "auto", or "manual" with a slider over the scale (1.0 to 2.5) that the draw bar reads
// from DrawBarSizeManager.
@Composable
private fun StopModeSelector() {
    val context = LocalContext.current
    // Both flows are collected whether or not manual mode is on, so the slider shows the stored
    // scale as soon as manual is chosen.
    val mode by DrawBarSizeManager.mode.collectAsState()
    val scale by DrawBarSizeManager.manualScale.collectAsState()
    for ((value, label) in listOf("auto" to "自动", "manual" to "手动调节")) {
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(
                selected = mode == value,
                onClick = { DrawBarSizeManager.setMode(value, context) },
                colors = RadioButtonDefaults.colors(selectedColor = themedGoldPrimary(), unselectedColor = themedTextDim())
            )
            Spacer(Modifier.width(8.dp))
            Text(label, color = themedTextPrimary(), fontSize = 15.sp)
        }
    }
    if (mode == "manual") {
        // "%.1f" formats with the default locale, so the decimal separator follows the device's
        // settings.
        Text("整体大小: ${"%.1f".format(scale)}x", color = themedTextSecondary(), fontSize = 13.sp)
        // steps = 14 adds 14 stops between the ends, giving 16 positions. That is (2.5 − 1.0) / 15
        // = 0.1 apart, which matches the one-decimal label. Each move writes through
        // setManualScale, and the slider then shows the flow's value.
        Slider(
            value = scale,
            onValueChange = { DrawBarSizeManager.setManualScale(it, context) },
            valueRange = 1f..2.5f,
            steps = 14,
            colors = SliderDefaults.colors(thumbColor = themedGoldPrimary(), activeTrackColor = themedGoldPrimary())
        )
    }
}

// Expandable settings card: a tappable header row with a title, an optional subtitle and an
// arrow, and a content column shown only while expanded.
@Composable
internal fun ExpandableSettingsCard(
    title: String,
    defaultExpanded: Boolean = false,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // defaultExpanded is read only when the state is first remembered, so later changes to the
    // argument have no effect on a card already shown.
    var expanded by remember { mutableStateOf(defaultExpanded) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(themedCardBackground()),
    ) {
        // Header row — always visible; tapping toggles the section
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded }
                .background(themedMissRed())
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title column all the width the arrow does not need, which keeps
            // the arrow at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = themedGoldPrimary(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                if (subtitle != null) {
                    Text(text = subtitle, color = themedTextDim(), fontSize = 12.sp)
                }
            }
            Text(
                text = if (expanded) "▼" else "▶",
                color = themedTextDim(),
                fontSize = 14.sp,
            )
        }

        // Collapsible body
        if (expanded) {
            // Collapsing removes the content from composition, so any state the content remembers
            // is discarded and starts again on the next expand.
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 4.dp)
                    .padding(bottom = 12.dp),
                content = content,
            )
        }
    }
}
