/*
 * Records and reviews bets in a Compose screen. When logged in, RecordScreen shows three tabs,
 * switched by a local tab index: issue-by-issue records, bet entry and summary stats. The records
 * tab can hand an issue's bet text to the entry tab for editing. A local refresh counter keys the
 * loading effects of the records and stats tabs, so they fetch again whenever the view model's
 * trigger, a save or a delete bumps it. Bet entry either sends free text, normalised with
 * autoFixGeShu, to the parse endpoint after a half-second pause, or picks zodiacs or numbers 1 to
 * 49 and reads a per-bet amount from a numeric keypad dialog. A second RecordScreen overload hosts
 * the entry tab with colours given as ARGB longs.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.components.NumericKeyboard
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.BackgroundEnd
import com.solrinex.app.ui.theme.BackgroundMid
import com.solrinex.app.ui.theme.BackgroundStart
import com.solrinex.app.ui.theme.CardBackground
import com.solrinex.app.ui.theme.GoldPrimary
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary
import com.solrinex.app.ui.theme.TextDim
import com.solrinex.app.ui.theme.TextPrimary
import com.solrinex.app.ui.theme.TextSecondary
import com.solrinex.app.ui.theme.isInDarkTheme
import com.solrinex.app.viewmodel.MainViewModel
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Day of the year from Calendar.getInstance(), so it follows the device's default time zone: 1 on
 * the first of January, up to 365, or 366 in a leap year. PeriodStatsTab remembers it once, so the
 * value stays fixed while that tab stays in composition, even across midnight.
 */
fun getTodayIssue(): Int {
    val cal = Calendar.getInstance()
    return cal.get(Calendar.DAY_OF_YEAR)
}

// Puts a space after each run of zodiac characters, then pads lone single digits with a leading zero.
fun formatRawText(raw: String): String {
    // Empty input returns at once. Any other input is copied character by character, so the result
    // is never shorter than the input.
    if (raw.isEmpty()) return ""
    val zodiacChars = "鼠牛虎兔龙蛇马羊猴鸡狗猪"
    val sb = StringBuilder()
    for (i in raw.indices) {
        val ch = raw[i]
        sb.append(ch)
        // A space goes only where a zodiac run ends and a non-zodiac character follows, so "鼠马10"
        // becomes "鼠马 10". A zodiac at the very end gets no trailing space because of the i + 1
        // bound.
        if (zodiacChars.contains(ch) && i + 1 < raw.length && raw[i + 1] !in zodiacChars) {
            sb.append(' ')
        }
    }
    val spaced = sb.toString()
    // Pads only a single digit that stands alone, with start or whitespace before it and
    // whitespace or end after it: "鼠马 5" becomes "鼠马 05". "10" and "5各" stay as they are, because
    // the lookahead needs whitespace or the end right after the one digit.
    return spaced.replace(Regex("(?<=^|\\s)(\\d)(?=\\s|$)")) { "0" + it.groupValues[1] }
}

fun padNum(n: Int): String {
    // Only values below ten gain a leading zero: 7 gives "07", 12 gives "12".
    return if (n < 10) "0$n" else n.toString()
}

// Inserts the missing "各数" marker between a leading zodiac run and the numbers that follow it.
fun autoFixGeShu(text: String): String {
    // Blank input comes back untouched, whitespace included. All other input is rebuilt line by
    // line.
    if (text.isBlank()) return text
    val zodiacChars = "鼠牛虎兔龙蛇马羊猴鸡狗猪"
    // Splits on "\n" only and trims each line. Every returned line therefore loses its surrounding
    // whitespace, including a trailing "\r", even when nothing else changes.
    val result = text.split("\n").joinToString("\n") { line ->
        val trimmed = line.trim()
        // Any line containing "平特" anywhere is returned trimmed and otherwise unchanged; the
        // startsWith test is already covered by contains.
        if (trimmed.startsWith("平特") || trimmed.contains("平特")) return@joinToString trimmed
        var idx = 0
        val zodiacSb = StringBuilder()
        while (idx < trimmed.length && trimmed[idx] == ' ') idx++
        while (idx < trimmed.length && trimmed[idx] in zodiacChars) {
            zodiacSb.append(trimmed[idx])
            idx++
        }
        if (zodiacSb.isEmpty()) return@joinToString trimmed
        while (idx < trimmed.length && trimmed[idx] == ' ') idx++
        if (idx < trimmed.length && trimmed.substring(idx).startsWith("各数")) return@joinToString trimmed
        if (idx < trimmed.length && trimmed[idx].isDigit()) {
            val zodiac = zodiacSb.toString()
            val rest = trimmed.substring(idx)
            "$zodiac 各数$rest"
        } else {
            // A zodiac run followed by nothing, or by any character other than a digit, leaves the
            // line as it is.
            trimmed
        }
    }
    return result
}

@Composable
fun RecordScreen(
    viewModel: MainViewModel,
    onNavigateToLogin: () -> Unit
) {
    // 根据主题选择配色
    val isDark = isInDarkTheme()
    // Each colour picks the dark or light variant by isInDarkTheme(). The gradients below take
    // only their first stop from this choice; their middle and end stops are fixed.
    val backgroundStart = if (isDark) BackgroundStart else LightBackgroundStart
    val cardBackground = if (isDark) CardBackground else LightCardBackground
    val textPrimary = if (isDark) TextPrimary else LightTextPrimary
    val goldPrimary = if (isDark) GoldPrimary else LightGoldPrimary
    val textSecondary = if (isDark) TextSecondary else LightTextSecondary

    var selectedTab by remember { mutableStateOf(0) }

    // 投注刷新触发
    val betRefreshTrigger by viewModel.betRefreshTrigger.collectAsState()
    // Keys the reload effects of PeriodStatsTab and StatsTab, so every increment makes both fetch
    // again. It is bumped by the view model's trigger, by a saved bet and by a deleted issue.
    var refreshTrigger by remember { mutableStateOf(0) }
    LaunchedEffect(betRefreshTrigger) {
        // The guard keeps a trigger value of 0 from counting as a refresh. Each later positive
        // value of the view model's trigger adds one.
        if (betRefreshTrigger > 0) refreshTrigger++
    }

    // 修改投注状态
    var editBetText by remember { mutableStateOf("") }
    // Edit hand-off to BetInputTab: the text of the bet being edited and its issue. "" and 0 mean
    // no edit is in progress.
    var editBetIssue by remember { mutableStateOf(0) }

    // The tabs below read AuthManager.token with !!, so they are only reached after this check
    // passes. The logged-out view ends with an early return.
    if (!AuthManager.isLoggedIn) {
        // 未登录状态
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(backgroundStart, BackgroundMid, BackgroundEnd)
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "🏆",
                    fontSize = 64.sp,
                    modifier = Modifier.padding(bottom = 16.dp)
                )
                Text(
                    text = "登录后使用战绩功能",
                    color = textPrimary,
                    fontSize = 20.sp,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                Text(
                    text = "投注记录 · 输赢统计 · 自动判定",
                    color = textSecondary,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(bottom = 32.dp)
                )
                // Login itself is left to the caller through onNavigateToLogin.
                Button(
                    onClick = onNavigateToLogin,
                    colors = ButtonDefaults.buttonColors(containerColor = goldPrimary),
                    shape = RoundedCornerShape(8.dp),
                    modifier = Modifier.padding(horizontal = 40.dp)
                ) {
                    Text("立即登录", modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp))
                }
            }
        }
        return
    }

    // 已登录状态
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(backgroundStart, BackgroundMid, BackgroundEnd)
                )
            ),
        horizontalAlignment = Alignment.Start
    ) {
        // Tab行
        TabRow(
            selectedTabIndex = selectedTab,
            containerColor = cardBackground,
            contentColor = goldPrimary,
            modifier = Modifier.height(48.dp)
        ) {
            // The list position is the tab index used by the when below: 0 is records, 1 is entry,
            // 2 is stats.
            listOf("每期", "下单", "统计").forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab == index,
                    onClick = { selectedTab = index },
                    text = { Text(title) }
                )
            }
        }

        when (selectedTab) {
            // Editing copies the bet text and issue into the hand-off state and jumps to the entry
            // tab, whose LaunchedEffect loads them. A delete reports back through onBetChanged,
            // which bumps the counter so both lists reload.
            0 -> PeriodStatsTab(cardBackground, textPrimary, goldPrimary, textSecondary, refreshTrigger,
                onEditBet = { betText, issue ->
                    editBetText = betText
                    editBetIssue = issue
                    selectedTab = 1
                },
                onBetChanged = { refreshTrigger++ }
            )
            // A save bumps the refresh counter, clears the edit hand-off and returns to the
            // records tab. Cancelling only clears the hand-off and stays on the entry tab.
            1 -> BetInputTab(cardBackground, textPrimary, goldPrimary, textSecondary,
                editText = editBetText,
                editIssue = editBetIssue,
                onSaved = { refreshTrigger++; editBetText = ""; editBetIssue = 0; selectedTab = 0 },
                onCancel = { editBetText = ""; editBetIssue = 0 }
            )
            // Only the selected tab is composed. Leaving a tab discards its remembered state, and
            // coming back loads it again.
            2 -> StatsTab(cardBackground, textPrimary, goldPrimary, textSecondary, refreshTrigger)
        }
    }
}

/**
 * One picked bet: a type code with its display name, its targets as text, the stake and a colour
 * string.
 */
private data class PickedBet(
    val type: String,
    val typeName: String,
    val targets: String,
    val amount: Double,
    val color: String
)

@Composable
fun RecordScreen(
    bgColor: Long,
    textColor: Long,
    goldColor: Long,
    cardColor: Long,
    dimColor: Long = 0xFF888888,
    editBetText: String = "",
    editIssue: Int = 0,
    onEditDone: () -> Unit = {},
    initialTab: Int = 0,
    viewModel: MainViewModel,
    onBack: () -> Unit = {}
) {
    // initialTab is read only on the first composition. Later changes to the argument don't move
    // the selection, because remember has no key.
    var selectedTab by remember { mutableStateOf(initialTab) }
    // Two labels, so the tab indices are 0 and 1.
    val tabs = listOf("下注录入", "注");

    Column(modifier = Modifier.fillMaxSize()) {
        // 标题栏
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = onBack) {
                Text("← 返回", color = Color(goldColor), fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.width(8.dp))
            // The title switches to the edit label whenever a non-empty editBetText is passed in.
            Text(
                if (editBetText.isNotEmpty()) "编辑注单" else "下注录入",
                color = Color(goldColor),
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // Each TabButton gets weight(1f), so the tabs split the row width equally.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            tabs.forEachIndexed { idx, tab ->
                TabButton(
                    text = tab,
                    isActive = selectedTab == idx,
                    goldColor = goldColor,
                    cardColor = cardColor,
                    darkTextColor = 0xFF1A1A1A,
                    onClick = { selectedTab = idx },
                    modifier = Modifier.weight(1f)
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        when (selectedTab) {
            // Only index 0 has content. The entry tab saves through onEditDone and keeps its
            // default no-op onCancel.
            0 -> BetInputTab(Color(cardColor), Color(textColor), Color(goldColor), Color(dimColor), editText = editBetText, editIssue = editIssue, onSaved = onEditDone)
        }
    }
}

@Composable
private fun BetInputTab(
    cardColor: Color, textColor: Color, goldColor: Color, dimColor: Color,
    editText: String = "", editIssue: Int = 0, onSaved: () -> Unit = {},
    onCancel: () -> Unit = {}
) {
    val coroutineScope = rememberCoroutineScope()
    // Needs a logged-in session: a null token throws here. The first RecordScreen composes this
    // tab only after its login check.
    val token = AuthManager.token!!
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current

    // Set from the latest issue plus one when the data loads, or to the edited issue.
    val currentIssueState = remember { mutableStateOf(0) }
    // Many fields keep both the MutableState object and a delegated var. The var is read and
    // written in this function, while the object is handed to helper functions so they share the
    // same state.
    var currentIssue by currentIssueState
    val zodiacMapState = remember { mutableStateOf(mapOf<String, List<Int>>()) }
    var zodiacMap by zodiacMapState
    val currentZodiacState = remember { mutableStateOf("") }
    var currentZodiac by currentZodiacState

    // true shows free-text entry and false the pick grid. It is also a key of the auto-parse
    // effect, so switching modes re-runs it.
    var textMode by remember { mutableStateOf(true) }
    val betTextState = remember { mutableStateOf("") }
    var betText by betTextState
    // Holds the bets array from the last successful parse. null means there is no valid preview,
    // which also hides the save row.
    val parsePreviewState = remember { mutableStateOf<JSONArray?>(null) }
    var parsePreview by parsePreviewState
    var parseTotal by remember { mutableStateOf(0.0) }
    val parseErrorState = remember { mutableStateOf("") }
    var parseError by parseErrorState
    // One of "special_zodiac", "pingte_zodiac" or "special_number". The first two use
    // selectedZodiacs and the last uses selectedNumbers.
    val selectedBetTypeState = remember { mutableStateOf("special_zodiac") }
    var selectedBetType by selectedBetTypeState
    val selectedZodiacsState = remember { mutableStateOf(setOf<String>()) }
    var selectedZodiacs by selectedZodiacsState
    val selectedNumbersState = remember { mutableStateOf(setOf<Int>()) }
    var selectedNumbers by selectedNumbersState
    // Per-bet amount kept as the raw keypad string; it stays "" until an amount is entered.
    val unitBetState = remember { mutableStateOf("") }
    var unitBet by unitBetState
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    val saveMsgState = remember { mutableStateOf("") }
    var saveMsg by saveMsgState


    // State of the bet dialog opened from the header: its issue and text fields, the parsed
    // preview and total, busy flags for parsing and saving, and a status message.
    val showAddBetDialogState = remember { mutableStateOf(false) }
    var showAddBetDialog by showAddBetDialogState
    val addBetIssueState = remember { mutableStateOf("") }
    var addBetIssue by addBetIssueState
    val addBetTextState = remember { mutableStateOf("") }
    var addBetText by addBetTextState
    val addBetPreviewState = remember { mutableStateOf<JSONArray?>(null) }
    var addBetPreview by addBetPreviewState
    val addBetTotalState = remember { mutableStateOf(0.0) }
    var addBetTotal by addBetTotalState
    val addBetParsingState = remember { mutableStateOf(false) }
    var addBetParsing by addBetParsingState
    val addBetSavingState = remember { mutableStateOf(false) }
    var addBetSaving by addBetSavingState
    val addBetMsgState = remember { mutableStateOf("") }
    var addBetMsg by addBetMsgState


    // Either "textBet" or "unitBet". It decides the keypad's title, its starting value and what
    // confirming does.
    val showNumKeyboardState = remember { mutableStateOf(false) }
    var showNumKeyboard by showNumKeyboardState
    val keyboardTargetState = remember { mutableStateOf("") }
    var keyboardTarget by keyboardTargetState
    // True from a text-mode keypad confirm until the text save finishes. While it is set, the
    // keypad shows its busy label and its confirm and cancel keys are disabled.
    var validating by remember { mutableStateOf(false) }

    // 编辑模式：加载传入的注单内容
    LaunchedEffect(editText, editIssue) {
        // Runs when the edit hand-off changes. A non-empty text switches to text mode and fills
        // the field, which in turn starts an automatic parse. An issue of 0 keeps the current
        // issue.
        if (editText.isNotEmpty()) {
            betText = editText
            textMode = true
            if (editIssue > 0) currentIssue = editIssue
        }
    }

    LaunchedEffect(Unit) {
        coroutineScope.launch {
            // Runs each time this tab enters composition. editIssue is passed along with the three
            // states the loader fills.
            loadBetInputTabData(token, editIssue, currentZodiacState, zodiacMapState, currentIssueState)
        }
    }

    // 自动解析输入
    LaunchedEffect(betText, textMode) {
        if (textMode && betText.isNotBlank()) {
            // Debounce: each change of betText or textMode cancels the running effect, so a
            // request only goes out after 500 ms without further edits. Typing three characters
            // quickly sends one request.
            delay(500)
            try {
                val text = autoFixGeShu(betText)
                // Writing the fixed text back re-keys this effect. autoFixGeShu leaves its own
                // output unchanged, so the second run sends the same text and doesn't write again.
                if (text != betText) betText = text
                val body = JSONObject().put("text", text)
                val resp = ApiClient.postAuthRaw("/api/bets/parse", token, body)
                // A null response, or one without success = true, counts as a failure and falls
                // back to the default error text.
                if (resp?.optBoolean("success") == true) {
                    val data = resp.optJSONObject("data")
                    parsePreview = data?.optJSONArray("bets")
                    // A missing data object leaves the total at 0.0.
                    parseTotal = data?.optDouble("total_bet", 0.0) ?: 0.0
                    parseError = ""
                } else {
                    parseError = resp?.optString("error", "解析失败") ?: "解析失败"
                    parsePreview = null
                }
            } catch (e: Exception) {
                parseError = "网络错误: ${e.message}"
                parsePreview = null
            }
        } else {
            // Picking mode or blank text clears both preview and error, so a stale result never
            // stays on screen.
            parsePreview = null
            parseError = ""
        }
    }

    val saveTextBet: () -> Unit = {
        coroutineScope.launch {
            saving = true; saveMsg = ""
            // This call resolves to the saveTextBet function that takes these arguments, not to
            // the zero-argument lambda being defined. Results come back only through the setter
            // lambdas.
            saveTextBet(editIssue, editText, token, onSaved, { saving = it }, betText, { betText = it }, currentIssue, { saveMsg = it }, { parsePreview = it })
            validating = false; showNumKeyboard = false
        }
    }

    val savePickBet: () -> Unit = {
        coroutineScope.launch {
            saving = true; saveMsg = ""
            // Resolves, as above, to the savePickBet function with this argument list. Unlike the
            // text save, it doesn't touch validating or the keypad afterwards.
            savePickBet(editIssue, editText, token, clipboard, onSaved, { saving = it }, unitBet, { unitBet = it }, selectedBetType, selectedZodiacs, { selectedZodiacs = it },
                zodiacMap, selectedNumbers, { selectedNumbers = it }, currentIssue, { saveMsg = it })
        }
    }

    // 数字键盘
    if (showNumKeyboard) {
        // The dialog leaves composition whenever showNumKeyboard is false, so each opening starts
        // its input afresh from initialValue.
        NumericKeyboardDialog(
            title = when (keyboardTarget) {
                "textBet" -> "输入金额"
                else -> "每注金额(元)"
            },
            initialValue = when (keyboardTarget) {
                "unitBet" -> unitBet
                else -> ""
            },
            onDismiss = {
                showNumKeyboard = false
            },
            validating = validating,
            onConfirm = { amount ->
                when (keyboardTarget) {
                    "unitBet" -> {
                        unitBet = amount
                        // 确认注码后直接保存
                        val amt = amount.toDoubleOrNull() ?: 0.0
                        // The zodiac bet types need at least one zodiac and the number type at
                        // least one number. Any other type never counts as a selection.
                        val hasSelection = when (selectedBetType) {
                            "special_zodiac", "pingte_zodiac" -> selectedZodiacs.isNotEmpty()
                            "special_number" -> selectedNumbers.isNotEmpty()
                            else -> false
                        }
                        if (amt > 0 && hasSelection) {
                            showNumKeyboard = false
                            savePickBet()
                        } else {
                            showNumKeyboard = false
                            // The amount is checked first, so 0 with nothing picked reports the
                            // amount message. Either way the keypad closes, and the message shows
                            // below the form and as a toast.
                            val msg = if (amt <= 0) "金额必须大于0" else "请先选择生肖或号码"
                            saveMsg = msg
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                    "textBet" -> {
                        // 文本模式：没点选，直接拼接"各数"格式
                        val last = betText.lastOrNull()
                        // Appends the amount in the "各数" form. "鼠马" with 20 gives "鼠马 各数20", while
                        // "01 02" with 5 gives "01 02各数5"; the space is added only after a zodiac.
                        if (last != null && ("鼠牛虎兔龙蛇马羊猴鸡狗猪".contains(last) || last.isDigit())) {
                            betText = if ("鼠牛虎兔龙蛇马羊猴鸡狗猪".contains(last)) {
                                betText + " 各数" + amount
                            } else {
                                betText + "各数" + amount
                            }
                            // The keypad stays open while validating is true, and the save lambda
                            // clears the flag and closes the keypad when done. The changed betText
                            // also starts the debounced parse.
                            validating = true
                            coroutineScope.launch { saveTextBet() }
                        } else {
                            // The keypad stays open, so the user can type a zodiac or number and
                            // then confirm the amount again.
                            Toast.makeText(context, "请先输入生肖或号码，再输入金额", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        )
    }

    // 主内容
    LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("第${currentIssue}期", color = goldColor, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.weight(1f))
                // The dialog's issue starts from the current issue when it is known (above 0),
                // otherwise empty. Text, preview and message are reset on every opening.
                TextButton(onClick = {
                    addBetIssue = if (currentIssue > 0) currentIssue.toString() else ""
                    addBetText = ""
                    addBetPreview = null
                    addBetMsg = ""
                    showAddBetDialog = true
                }) { Text("📋 补单", color = goldColor, fontWeight = FontWeight.Bold) }
            }
        }
        item {
            Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)).padding(12.dp)) {
                Text("期号", color = dimColor, fontSize = 12.sp)
                // An issue passed in for editing wins over the loaded current issue.
                Text(if (editIssue > 0) "$editIssue" else "$currentIssue", color = goldColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
        item {
            Row(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { textMode = true }) { Text("文本下注", color = if (textMode) goldColor else textColor, fontSize = 13.sp) }
                TextButton(onClick = { textMode = false }) { Text("点选下注", color = if (!textMode) goldColor else textColor, fontSize = 13.sp) }
            }
        }
        if (textMode) {
            item {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Edits made through the passed betTextState re-key the auto-parse effect
                    // above.
                    BetInputTabField(goldColor, dimColor, betTextState, keyboardTargetState, showNumKeyboardState)
                    TextButton(onClick = { keyboardTarget = "textBet"; showNumKeyboard = true }) { Text("输入金额", color = goldColor, fontSize = 13.sp) }
                }
            }
            item { BetInputTabActionRow(goldColor, dimColor, betTextState, parsePreviewState, parseErrorState, saveMsgState) }
            if (parseError.isNotEmpty()) {
                item { BetInputTabErrorText(parseErrorState) }
            }
            parsePreview?.let { preview ->
                item {
                    Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)).padding(12.dp)) {
                        // Totals are truncated with toInt(): a total of 12.5 shows as 12.
                        Text("📋 预览（共${preview.length()}注，合计￥${parseTotal.toInt()}）", color = goldColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        for (i in 0 until preview.length()) {
                            val item = preview.getJSONObject(i)
                            Text("  ${item.optString("raw", "")} → ￥${item.optDouble("total_bet", 0.0).toInt()}", color = textColor, fontSize = 11.sp)
                        }
                        // A successful parse with no bets shows a dash instead of an empty card.
                        if (preview.length() == 0) Text("—", color = dimColor, fontSize = 11.sp)
                    }
                }
            }
            // The save row appears only after a successful parse.
            if (parsePreview != null) {
                item {
                    SaveRowItem(editText, editIssue, dimColor, onCancel, goldColor, betTextState, parsePreviewState,
                        selectedZodiacsState, selectedNumbersState, unitBetState, saveMsgState, savingState, saveTextBet)
                }
            }
            if (saveMsg.isNotEmpty()) {
                item { BetInputTabSaveMessageText(saveMsgState)(this) }
            }
            item {
                Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)).padding(12.dp)) {
                    Text("格式说明", color = goldColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("生肖或号码后加“各数”和金额，如：鼠 马 各数10", color = dimColor, fontSize = 12.sp)
                }
            }
        } else {
            item {
                val betTypes = listOf("special_zodiac" to "特肖", "pingte_zodiac" to "平特", "special_number" to "特码")
                Row(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Changing the type clears both selections. Picks made for one type never
                    // carry into another, for example numbers into a zodiac type.
                    betTypes.forEach { (type, name) ->
                        TextButton(onClick = {
                            selectedBetType = type
                            selectedZodiacs = emptySet()
                            selectedNumbers = emptySet()
                        }) { Text(name, color = if (selectedBetType == type) goldColor else textColor, fontSize = 13.sp) }
                    }
                }
            }
            if (selectedBetType == "special_zodiac" || selectedBetType == "pingte_zodiac") {
                item {
                    // Twelve zodiacs chunked by six give two rows. Tapping a zodiac toggles its
                    // membership in selectedZodiacs.
                    Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)).padding(8.dp)) {
                        "鼠牛虎兔龙蛇马羊猴鸡狗猪".map { it.toString() }.chunked(6).forEach { row ->
                            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                                row.forEach { zodiac ->
                                    val picked = zodiac in selectedZodiacs
                                    TextButton(onClick = {
                                        selectedZodiacs = if (picked) selectedZodiacs - zodiac else selectedZodiacs + zodiac
                                    }, contentPadding = PaddingValues(2.dp)) {
                                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                            Text(zodiac, color = if (picked) goldColor else textColor, fontSize = 14.sp)
                                            // Shows the numbers the loaded zodiacMap lists for
                                            // this zodiac, or nothing until the map has an entry
                                            // for it.
                                            Text(zodiacMap[zodiac]?.joinToString(" ") ?: "", color = dimColor, fontSize = 9.sp)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (selectedBetType == "special_number") {
                item {
                    // Numbers 1 to 49 chunked by seven give seven rows of seven. Tapping a number
                    // toggles its membership in selectedNumbers.
                    Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)).padding(8.dp)) {
                        (1..49).chunked(7).forEach { row ->
                            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                                row.forEach { n ->
                                    val picked = n in selectedNumbers
                                    TextButton(onClick = {
                                        selectedNumbers = if (picked) selectedNumbers - n else selectedNumbers + n
                                    }, modifier = Modifier.size(40.dp), contentPadding = PaddingValues(0.dp)) {
                                        // Two-digit labels: 7 shows as 07.
                                        Text(String.format("%02d", n), color = if (picked) goldColor else textColor, fontSize = 12.sp)
                                    }
                                }
                            }
                        }
                        Text("已选${selectedNumbers.size}个", color = dimColor, fontSize = 11.sp)
                    }
                }
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("每注金额(元)", color = dimColor, fontSize = 13.sp)
                    Spacer(modifier = Modifier.width(8.dp))
                    TextButton(onClick = { keyboardTarget = "unitBet"; showNumKeyboard = true }) {
                        // An empty amount is displayed as "0", though unitBet itself stays empty.
                        Text(unitBet.ifEmpty { "0" }, color = goldColor, fontSize = 14.sp)
                    }
                }
            }
            item {
                BetInputTabItemContent(cardColor, selectedBetTypeState, selectedZodiacsState, selectedNumbersState, unitBetState, zodiacMapState,
                    dimColor, textColor, goldColor, editText, editIssue, onCancel, savePickBet, saveMsgState, savingState)(this)
            }
            if (saveMsg.isNotEmpty()) {
                item { BetInputTabSaveMessageText(saveMsgState)(this) }
            }
        }
    }

    // 添加注单弹窗
    if (showAddBetDialog) {
        // Dismissing and the cancel button both use the same reset helper over the dialog's
        // states.
        AlertDialog(
            onDismissRequest = BetInputTabResetAddBet(showAddBetDialogState, addBetPreviewState, addBetTextState, addBetIssueState, addBetMsgState),
            confirmButton = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Two steps: the parse button shows until a preview exists, then the save
                    // button replaces it. Parsing is enabled only for non-blank text and not while
                    // a parse is running.
                    if (addBetPreview == null) {
                        TextButton(onClick = BetInputTabParseAction(coroutineScope, addBetParsingState, addBetMsgState, token, addBetTextState, addBetPreviewState, addBetTotalState),
                            enabled = addBetText.isNotBlank() && !addBetParsing) { Text("解析", color = goldColor) }
                    } else {
                        TextButton(onClick = BetInputTabSaveAction(coroutineScope, addBetSavingState, addBetMsgState, token, onSaved, addBetIssueState, currentIssueState, addBetTextState, addBetPreviewState, showAddBetDialogState),
                            enabled = !addBetSaving, content = { BetInputTabSaveLabel(addBetSavingState)(this) })
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = BetInputTabResetAddBet(showAddBetDialogState, addBetPreviewState, addBetTextState, addBetIssueState, addBetMsgState),
                    content = { BetInputTabCancelLabel(dimColor)(this) })
            },
            title = { Text("📋 补单", color = goldColor, fontWeight = FontWeight.Bold) },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text("期号", color = dimColor, fontSize = 12.sp)
                    TextField(
                        value = addBetIssue,
                        onValueChange = BetInputTabIssueChange(addBetIssueState),
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        textStyle = TextStyle(color = textColor, fontSize = 14.sp),
                        placeholder = { BetInputTabYesterdayLabel(dimColor)() },
                        singleLine = true,
                        colors = TextFieldDefaults.colors(focusedContainerColor = cardColor, unfocusedContainerColor = cardColor, focusedIndicatorColor = goldColor, unfocusedIndicatorColor = dimColor.copy(alpha = 0.3f))
                    )

                    Text("下注内容（每行一注）", color = dimColor, fontSize = 12.sp)
                    TextField(
                        value = addBetText,
                        onValueChange = BetInputTabTextChange(addBetTextState, addBetPreviewState, addBetMsgState),
                        modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp).padding(bottom = 8.dp),
                        textStyle = TextStyle(color = textColor, fontSize = 13.sp),
                        placeholder = { BetInputTabExampleLabel(dimColor)() },
                        colors = TextFieldDefaults.colors(focusedContainerColor = cardColor, unfocusedContainerColor = cardColor, focusedIndicatorColor = goldColor, unfocusedIndicatorColor = dimColor.copy(alpha = 0.3f))
                    )

                    if (addBetParsing) {
                        Row(modifier = Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                            CircularProgressIndicator(modifier = Modifier.size(14.dp), color = goldColor, strokeWidth = 2.dp); Spacer(modifier = Modifier.width(8.dp)); Text("解析中...", color = dimColor, fontSize = 12.sp)
                        }
                    }
                    addBetPreview?.let { preview ->
                        Text("📋 预览（共${preview.length()}注，合计￥${addBetTotal.toInt()}）", modifier = Modifier.padding(bottom = 4.dp), color = goldColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        for (i in 0 until preview.length()) {
                            val item = preview.getJSONObject(i)
                            Text("  ${item.optString("raw", "")} → ￥${item.optDouble("total_bet", 0.0).toInt()}", color = textColor, fontSize = 11.sp)
                        }
                    }
                    // A message starting with "✅" shows in green; any other message shows in red.
                    if (addBetMsg.isNotEmpty()) Text(addBetMsg, modifier = Modifier.padding(top = 4.dp), color = if (addBetMsg.startsWith("✅")) Color(0xFF4CAF50) else Color(0xFFFF4444), fontSize = 12.sp)
                }
            }
        )
    }
}

@Composable
fun BetPlateGrid(cardColor: Long, textColor: Long) {
    // Numbers 1 to 49 in seven fixed columns. The fixed 500 dp height gives the lazy grid a
    // bounded height.
    val allNums = (1..49).toList()
    LazyVerticalGrid(columns = GridCells.Fixed(7), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalArrangement = Arrangement.spacedBy(3.dp),
        modifier = Modifier.fillMaxWidth().height(500.dp)) {
        items(allNums.size) { i ->
            val n = allNums[i]
            // Colour by membership: a number in the first list gets the first colour, one in the
            // second list gets the second, and every other number gets the third.
            val color = when { n in listOf(1,2,7,8,12,13,18,19,23,24,29,30,34,35,40,45,46) -> Color(0xFFDC2626); n in listOf(3,4,9,10,14,15,20,25,26,31,36,37,41,42,47,48) -> Color(0xFF16A34A); else -> Color(0xFF1E3A5F) }
            // The buttons have an empty onClick, so the board is display only.
            Button(onClick = {}, shape = RoundedCornerShape(4.dp), colors = ButtonDefaults.buttonColors(containerColor = color), contentPadding = PaddingValues(0.dp), modifier = Modifier.size(38.dp)) { Text(String.format("%02d", n), color = Color.White, fontSize = 10.sp) }
        }
    }
}

// StatsTab loads the statistics and shows a loading, expired-login, empty or
// detailed view.
@Composable
private fun StatsTab(cardColor: Color, textColor: Color, goldColor: Color, dimColor: Color, refreshTrigger: Int = 0) {
    val scope = rememberCoroutineScope()
    val token = AuthManager.token!!
    var stats by remember { mutableStateOf<JSONObject?>(null) }
    var loading by remember { mutableStateOf(true) }
    var tokenExpired by remember { mutableStateOf(false) }

    // refreshTrigger 变化时重新加载统计数据
    LaunchedEffect(refreshTrigger) {
        // Each change of refreshTrigger shows the spinner and clears the expired flag before
        // fetching again.
        loading = true
        tokenExpired = false
        scope.launch {
            try {
                // The summary request runs on the IO dispatcher. Its result replaces stats, and a
                // null result leads to the empty view.
                val result = withContext(Dispatchers.IO) { ApiClient.getSummary(token) }
                stats = result
            } catch (e: Exception) {
                // Only an exception whose message contains "Token已过期" switches to the expired
                // view. Any other error leaves stats as it was, so a failed refresh keeps the
                // previous data or, if there is none, shows the empty view.
                if (e.message?.contains("Token已过期") == true) {
                    tokenExpired = true
                }
            }
            // Reached after both a success and a caught failure, so the spinner always ends.
            loading = false
        }
    }

    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = goldColor)
        }
    } else if (tokenExpired) {
        Box(modifier = Modifier.fillMaxSize().background(cardColor.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🔒", fontSize = 64.sp, modifier = Modifier.padding(bottom = 16.dp))
                Text("登录已过期", color = textColor, fontSize = 20.sp, modifier = Modifier.padding(bottom = 8.dp))
                Text("请退出后重新登录查看战绩数据", color = dimColor, fontSize = 14.sp, modifier = Modifier.padding(bottom = 32.dp))
            }
        }
    } else if (stats == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("暂无数据", color = dimColor, fontSize = 16.sp)
        }
    } else {
        val json = stats!!
        LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { StatsSummary(cardColor, goldColor, json, dimColor, textColor) }
            item { StatsDetails(cardColor, goldColor, dimColor) }
        }
    }
}

// 期统计（按期分组）
@Composable
private fun PeriodStatsTab(
    cardColor: Color,
    textColor: Color,
    goldColor: Color,
    dimColor: Color,
    refreshTrigger: Int = 0,
    onEditBet: (String, Int) -> Unit = { _, _ -> },
    onBetChanged: () -> Unit = {}
) {
    val token = AuthManager.token!!
    val coroutineScope = rememberCoroutineScope()
    val clipboardManager = androidx.compose.ui.platform.LocalClipboardManager.current
    val context = androidx.compose.ui.platform.LocalContext.current
    val betsState = remember { mutableStateOf<List<JSONObject>>(emptyList()) }
    var bets by betsState
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val tokenExpiredState = remember { mutableStateOf(false) }
    var tokenExpired by tokenExpiredState
    // Today's day of the year, computed once and passed to every issue row.
    val todayIssue = remember { getTodayIssue() }
    
    // 删除确认弹窗状态
    val deleteIssueState = remember { mutableStateOf(0) }
    var deleteIssue by deleteIssueState
    val showDeleteDialogState = remember { mutableStateOf(false) }
    var showDeleteDialog by showDeleteDialogState

    // 初始加载和刷新触发
    LaunchedEffect(refreshTrigger) {
        // As in StatsTab, every refreshTrigger change shows the spinner and clears the expired
        // flag. loadBets gets the three states it fills.
        loading = true
        tokenExpired = false
        coroutineScope.launch {
            loadBets(token, betsState, tokenExpiredState, loadingState)
        }
    }

    if (loading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = goldColor)
        }
        // Early returns: while loading, expired or empty, nothing below is composed, the delete
        // dialog included.
        return
    }

    if (tokenExpired) {
        Box(modifier = Modifier.fillMaxSize().background(cardColor.copy(0.3f)), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🔒", fontSize = 64.sp, modifier = Modifier.padding(bottom = 16.dp))
                Text("登录已过期", color = textColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("请重新登录查看战绩", color = dimColor, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
            }
        }
        return
    }

    if (bets.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("暂无战绩记录", color = dimColor, fontSize = 16.sp)
        }
        return
    }

    // 每期点击展开状态
    val expandedIssues = remember {
        // Remembered only past the early returns. Each reload first sets loading, which drops this
        // map, so all issues start collapsed again.
        mutableStateMapOf<Int, Boolean>()
    }

    // 每期显示
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each row receives the whole list plus its own index and the delete dialog states. The
        // returned content is applied to this item scope with idx.
        itemsIndexed(bets) { idx, bet ->
            IssueItemContent(
                items = bets,
                expandedIssues = expandedIssues,
                todayIssue = todayIssue,
                cardColor = cardColor,
                clipboardManager = clipboardManager,
                context = context,
                goldColor = goldColor,
                dimColor = dimColor,
                textColor = textColor,
                onEditBet = onEditBet,
                deleteIssueDelegate = deleteIssueState,
                showDeleteDialogDelegate = showDeleteDialogState
            )(this, idx)
        }
    }

    // 删除确认弹窗
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text("删除注单", color = goldColor, fontWeight = FontWeight.Bold) },
            text = { Text("确定删除第${deleteIssue}期的全部注单？", color = textColor) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    coroutineScope.launch {
                        // Deletes every bet of the chosen issue through "/api/bets/" plus the
                        // issue number. onBetChanged runs once the call returns, whatever it
                        // answered, and the caller's refresh then reloads the list.
                        ApiClient.deleteAuthRaw("/api/bets/$deleteIssue", token)
                        onBetChanged()
                    }
                }) { Text("确认删除", color = Color(0xFFFF4444)) }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog = false }) { Text("取消", color = dimColor) } }
        )
    }
}

/**
 * Amount entry in an alert dialog. The text slot holds the keypad and the title shows the current
 * input. The empty confirmButton leaves confirming to the keypad's own key.
 */
@Composable
private fun NumericKeyboardDialog(
    title: String,
    initialValue: String,
    onDismiss: () -> kotlin.Unit,
    onConfirm: (String) -> kotlin.Unit,
    validating: Boolean = false
) {
    // Starts from initialValue on first composition only. Each key appends its string, and delete
    // drops the last character, doing nothing on empty input. Confirm is disabled while validating
    // or while the input is empty, and the cancel button is disabled while validating.
    var input by remember { mutableStateOf(initialValue) }
    // Dismissing is ignored while a validation is in progress.
    AlertDialog(modifier = Modifier.fillMaxWidth().wrapContentHeight(), onDismissRequest = remember(
            validating,
            onDismiss
        ) { { if (!validating) onDismiss() } }, containerColor = MaterialTheme.colorScheme.surface, title = { Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Companion.CenterVertically
            ) { Text(
                        text = title,
                        color = GoldPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Companion.Bold
                    ); Text(
                        text = "¥ $input",
                        color = TextPrimary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Companion.Bold
                    ) } }, text = { NumericKeyboard(
                    onKey = remember { { d -> input += d } },
                    onDelete = remember { { if (input.isNotEmpty()) input = input.dropLast(1) } },
                    onConfirm = remember(onConfirm) { { onConfirm(input) } },
                    Modifier,
                    false,
                    keyHeight = 48.dp,
                    confirmHeight = 52.dp,
                    confirmText = if (validating) "查询中..." else "确认",
                    confirmEnabled = !validating && input.isNotEmpty()
                ) }, confirmButton = {}, dismissButton = { androidx.compose.material3.TextButton(
                        onClick = onDismiss,
                        enabled = !validating
                    ) { Text("取消", color = TextDim) } })
}

/** One tab of the record screen's own tab row: filled gold with dark text when active, else the card colour. */
@Composable
fun TabButton(text: String, isActive: Boolean, goldColor: Long, cardColor: Long, darkTextColor: Long, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(if (isActive) goldColor else cardColor))
    ) {
        Text(text, color = Color(if (isActive) darkTextColor else goldColor), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** The user's totals from the bets summary (GET /api/bets/stats data). */
@Composable
private fun StatsSummary(cardColor: Color, goldColor: Color, json: JSONObject, dimColor: Color, textColor: Color) {
    // Missing keys read as 0: the optDouble calls give 0.0 defaults, and optInt defaults to 0.
    val net = json.optDouble("net_profit", 0.0)
    Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(12.dp)).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("📊 战绩汇总", color = goldColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Amounts are truncated toward zero. The hit rate prints as the raw double, so 50 shows as
        // "50.0%".
        listOf(
            "总投注" to "¥${json.optDouble("total_bet", 0.0).toInt()}",
            "总中奖" to "¥${json.optDouble("total_win", 0.0).toInt()}",
            "下注期数" to "${json.optInt("total_issues")}期（已开奖${json.optInt("judged_issues")} · 待开奖${json.optInt("pending_issues")}）",
            "命中期数" to "${json.optInt("hit_issues")}期 · 命中率${json.optDouble("hit_rate", 0.0)}%",
            "盈利期数" to "${json.optInt("win_issues")}期",
            "注数" to "${json.optInt("bet_count")}注（中${json.optInt("hit_bets")}注）"
        ).forEach { (label, value) ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(label, color = dimColor, fontSize = 13.sp)
                Text(value, color = textColor, fontSize = 13.sp)
            }
        }
        // A missing or zero net profit counts as a gain and shows as "+0" in the gain colour;
        // -12.7 shows as "-12".
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("净盈利", color = dimColor, fontSize = 13.sp)
            // Same colours as the issue cards: gains red, losses green.
            Text(if (net >= 0) "+${net.toInt()}" else "${net.toInt()}", color = if (net >= 0) Color(0xFFFF4444) else Color(0xFF4CAF50), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** How the totals are counted. */
@Composable
private fun StatsDetails(cardColor: Color, goldColor: Color, dimColor: Color) {
    Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(12.dp)).padding(16.dp)) {
        Text("说明", color = goldColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Static text; nothing here is computed from the summary.
        Text("• 每期开奖后自动判定输赢\n• 投注、中奖与净盈利只计已开奖的期数\n• 净盈利 = 中奖 − 投注", color = dimColor, fontSize = 12.sp)
    }
}
