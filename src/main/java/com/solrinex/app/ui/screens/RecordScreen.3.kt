package com.solrinex.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * One bet chosen in pick mode: type code, display name, targets, amount and display colour.
 */
private data class PickedBet(
    val type: String,
    val typeName: String,
    val targets: String,
    val amount: Double,
    val color: String
)

/**
 * Colours arrive as ARGB Long values and are wrapped in Color here. The title switches to the edit
 * label whenever editBetText is non-empty.
 */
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
    viewModel: com.solrinex.app.viewmodel.LotteryViewModel,
    onBack: () -> Unit = {}
) {
    // Remembered without a key, so initialTab is read only on first composition and later changes
    // to it are ignored.
    var selectedTab by remember { mutableStateOf(initialTab) }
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
            Text(
                if (editBetText.isNotEmpty()) "编辑注单" else "下注录入",
                color = Color(goldColor),
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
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
        // Only tab index 0 renders content.
        when (selectedTab) {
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
    // Needs a signed-in session: a null token throws as soon as this tab composes.
    val token = AuthManager.getToken()!!
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current

    // Starts at 0 and is set here only in edit mode, so the header can read 第0期.
    var currentIssue by remember { mutableStateOf(0) }
    // Starts empty, so the number line under each zodiac is blank until it is filled.
    var zodiacMap by remember { mutableStateOf(mapOf<String, List<Int>>()) }
    var currentZodiac by remember { mutableStateOf("") }

    var textMode by remember { mutableStateOf(true) }
    var betText by remember { mutableStateOf("") }
    var parsePreview by remember { mutableStateOf<JSONArray?>(null) }
    var parseTotal by remember { mutableStateOf(0.0) }
    var parseError by remember { mutableStateOf("") }
    var selectedBetType by remember { mutableStateOf("special_zodiac") }
    var selectedZodiacs by remember { mutableStateOf(setOf<String>()) }
    var selectedNumbers by remember { mutableStateOf(setOf<Int>()) }
    var unitBet by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var saveMsg by remember { mutableStateOf("") }


    var showAddBetDialog by remember { mutableStateOf(false) }
    var addBetIssue by remember { mutableStateOf("") }
    var addBetText by remember { mutableStateOf("") }
    var addBetPreview by remember { mutableStateOf<JSONArray?>(null) }
    var addBetTotal by remember { mutableStateOf(0.0) }
    var addBetParsing by remember { mutableStateOf(false) }
    var addBetSaving by remember { mutableStateOf(false) }
    var addBetMsg by remember { mutableStateOf("") }

    var showNumKeyboard by remember { mutableStateOf(false) }
    var keyboardTarget by remember { mutableStateOf("") }
    var validating by remember { mutableStateOf(false) }

    // 编辑模式：加载传入的注单内容
    LaunchedEffect(editText, editIssue) {
        if (editText.isNotEmpty()) {
            betText = editText
            textMode = true
            if (editIssue > 0) currentIssue = editIssue
        }
    }

    LaunchedEffect(Unit) {
        coroutineScope.launch {
        }
    }

    // 自动解析输入
    LaunchedEffect(betText, textMode) {
        if (textMode && betText.isNotBlank()) {
            delay(500)
            try {
                val text = autoFixGeShu(betText)
                // Writing the fixed text back changes a key and restarts this effect with the new
                // text. The restarts stop only once autoFixGeShu returns its input unchanged.
                if (text != betText) betText = text
                val body = JSONObject().put("text", text)
                val resp = ApiClient.postAuthRaw("/api/bets/parse", token, body)
                // Only an explicit success of true counts. A null response or a missing flag is
                // treated as a failure.
                if (resp?.optBoolean("success") == true) {
                    val data = resp.optJSONObject("data")
                    parsePreview = data?.optJSONArray("bets")
                    // A missing total_bet reads as 0.0 rather than failing.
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
            parsePreview = null
            parseError = ""
        }
    }

    val saveTextBet: () -> Unit = {
        coroutineScope.launch {
            // Set first so both Save buttons are disabled while a save is pending.
            saving = true; saveMsg = ""

        }
    }

    val savePickBet: () -> Unit = {
        coroutineScope.launch {
            saving = true; saveMsg = ""

        }
    }

    // 数字键盘
    if (showNumKeyboard) {
        // keyboardTarget picks the title and starting value. The text-bet amount always starts
        // empty.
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
            isProcessing = validating,
            onConfirm = { amount ->
                when (keyboardTarget) {
                    "unitBet" -> {
                        // Stored even when the save is refused, so the button keeps showing what
                        // was typed.
                        unitBet = amount
                        // 确认注码后直接保存
                        val amt = amount.toDoubleOrNull() ?: 0.0
                        // Only the selection set for the current type counts. Any other type never
                        // passes.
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
                            // The amount is checked first, so when both checks fail the amount
                            // message is the one shown.
                            val msg = if (amt <= 0) "金额必须大于0" else "请先选择生肖或号码"
                            saveMsg = msg
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                    "textBet" -> {
                        // 文本模式：没点选，直接拼接"各数"格式
                        val last = betText.lastOrNull()
                        // Amount is appended only after a zodiac character or a digit. A zodiac
                        // gets a space before 各数 and a digit does not: "鼠 马" with 10 gives "鼠 马
                        // 各数10", and "05" with 10 gives "05各数10".
                        if (last != null && ("鼠牛虎兔龙蛇马羊猴鸡狗猪".contains(last) || last.isDigit())) {
                            betText = if ("鼠牛虎兔龙蛇马羊猴鸡狗猪".contains(last)) {
                                betText + " 各数" + amount
                            } else {
                                betText + "各数" + amount
                            }
                            // Marks the keyboard dialog as processing. Unlike the unitBet branch,
                            // this branch leaves the dialog open.
                            validating = true
                            // The appended text also changes betText, so the auto-parse effect
                            // runs on it in parallel with this save.
                            coroutineScope.launch { saveTextBet() }
                        } else {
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
                // Prefills the issue only when it is known (above 0); otherwise the field starts
                // empty.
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
                // A positive edit issue takes precedence over currentIssue.
                Text(if (editIssue > 0) "$editIssue" else "$currentIssue", color = goldColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
        item {
            Row(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // textMode is a key of the auto-parse effect. Switching to pick mode clears the
                // preview and error; switching back reparses the current text.
                TextButton(onClick = { textMode = true }) { Text("文本下注", color = if (textMode) goldColor else textColor, fontSize = 13.sp) }
                TextButton(onClick = { textMode = false }) { Text("点选下注", color = if (!textMode) goldColor else textColor, fontSize = 13.sp) }
            }
        }
        if (textMode) {
            item {
                Column(modifier = Modifier.fillMaxWidth()) {
                    TextField(
                        value = betText,
                        onValueChange = { betText = it },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                        placeholder = { Text("下注内容（每行一注）", color = dimColor, fontSize = 13.sp) },
                        textStyle = TextStyle(color = goldColor, fontSize = 14.sp),
                        colors = TextFieldDefaults.colors(focusedIndicatorColor = goldColor, unfocusedIndicatorColor = dimColor.copy(alpha = 0.3f))
                    )
                    TextButton(onClick = { keyboardTarget = "textBet"; showNumKeyboard = true }) { Text("输入金额", color = goldColor, fontSize = 13.sp) }
                }
            }
            item {
                TextButton(onClick = {
                    betText = ""
                    parsePreview = null
                    parseError = ""
                    saveMsg = ""
                }) { Text("清空", color = dimColor, fontSize = 13.sp) }
            }
            if (parseError.isNotEmpty()) {
                item { Text(parseError, color = Color(0xFFFF4444), fontSize = 12.sp) }
            }
            parsePreview?.let { preview ->
                item {
                    Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)).padding(12.dp)) {
                        // Totals are truncated, not rounded: 12.9 shows as ￥12.
                        Text("📋 预览（共${preview.length()}注，合计￥${parseTotal.toInt()}）", color = goldColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        for (i in 0 until preview.length()) {
                            val item = preview.getJSONObject(i)
                            Text("  ${item.optString("raw", "")} → ￥${item.optDouble("total_bet", 0.0).toInt()}", color = textColor, fontSize = 11.sp)
                        }
                        // A successful parse that returns no bets shows a dash instead of an empty
                        // card.
                        if (preview.length() == 0) Text("—", color = dimColor, fontSize = 11.sp)
                    }
                }
            }
            // Save appears only while a preview exists, that is, after the last parse succeeded.
            if (parsePreview != null) {
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Cancel is shown only in edit mode, when editText or editIssue was passed
                        // in.
                        if (editText.isNotEmpty() || editIssue > 0) {
                            TextButton(onClick = onCancel) { Text("取消", color = dimColor) }
                        }
                        TextButton(onClick = { saveTextBet() }, enabled = !saving) {
                            Text(if (saving) "保存中..." else "保存", color = goldColor, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            if (saveMsg.isNotEmpty()) {
                // Messages starting with ✅ are shown as success; anything else is shown as an
                // error.
                item { Text(saveMsg, color = if (saveMsg.startsWith("✅")) Color(0xFF4CAF50) else Color(0xFFFF4444), fontSize = 12.sp) }
            }
            item {
                Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)).padding(12.dp)) {
                    Text("格式说明", color = goldColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text("生肖或号码后加“各数”和金额，如：鼠 马 各数10", color = dimColor, fontSize = 12.sp)
                }
            }
        } else {
            item {
                // Changing type clears both selections, so the count and total reflect only the
                // current type.
                val betTypes = listOf("special_zodiac" to "特肖", "pingte_zodiac" to "平特", "special_number" to "特码")
                Row(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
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
                                            // Shows the numbers mapped to this zodiac, or nothing
                                            // when the map has no entry.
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
                    // Numbers 1 to 49 are laid out in seven rows of seven.
                    Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)).padding(8.dp)) {
                        (1..49).chunked(7).forEach { row ->
                            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                                row.forEach { n ->
                                    val picked = n in selectedNumbers
                                    TextButton(onClick = {
                                        selectedNumbers = if (picked) selectedNumbers - n else selectedNumbers + n
                                    }, modifier = Modifier.size(40.dp), contentPadding = PaddingValues(0.dp)) {
                                        // Zero-padded to two digits, so 5 shows as "05".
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
                        // An empty amount is shown as "0" but stays empty in state.
                        Text(unitBet.ifEmpty { "0" }, color = goldColor, fontSize = 14.sp)
                    }
                }
            }
            item {
                // Count comes from the set for the current type. For example, 3 zodiacs at 10 each
                // gives 30, and 3 at 2.5 gives 7.5, which shows as ￥7.
                val count = if (selectedBetType == "special_number") selectedNumbers.size else selectedZodiacs.size
                val amount = unitBet.toDoubleOrNull() ?: 0.0
                Column(modifier = Modifier.fillMaxWidth().background(cardColor, RoundedCornerShape(8.dp)).padding(12.dp)) {
                    Text("共${count}注，合计￥${(count * amount).toInt()}", color = textColor, fontSize = 13.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (editText.isNotEmpty() || editIssue > 0) {
                            TextButton(onClick = onCancel) { Text("取消", color = dimColor) }
                        }
                        TextButton(onClick = { savePickBet() }, enabled = !saving) {
                            Text(if (saving) "保存中..." else "保存", color = goldColor, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            if (saveMsg.isNotEmpty()) {
                item { Text(saveMsg, color = if (saveMsg.startsWith("✅")) Color(0xFF4CAF50) else Color(0xFFFF4444), fontSize = 12.sp) }
            }
        }
    }

    // 添加注单弹窗
    if (showAddBetDialog) {
        AlertDialog(
            onDismissRequest = {
                showAddBetDialog = false
                addBetPreview = null; addBetText = ""; addBetIssue = ""; addBetMsg = ""
            },
            confirmButton = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The dialog works in two steps. With no preview the button parses; once a
                    // parse succeeds it becomes Confirm.
                    if (addBetPreview == null) {
                        TextButton(onClick = {
                            coroutineScope.launch {
                                addBetParsing = true
                                addBetMsg = ""
                                try {
                                    // Sends the text exactly as typed: autoFixGeShu is not applied
                                    // here, and the issue field is not part of the body.
                                    val body = JSONObject().put("text", addBetText)
                                    val resp = ApiClient.postAuthRaw("/api/bets/parse", token, body)
                                    if (resp?.optBoolean("success") == true) {
                                        val data = resp.optJSONObject("data")
                                        addBetPreview = data?.optJSONArray("bets")
                                        addBetTotal = data?.optDouble("total_bet", 0.0) ?: 0.0
                                    } else {
                                        addBetMsg = resp?.optString("error", "解析失败") ?: "解析失败"
                                    }
                                } catch (e: Exception) {
                                    addBetMsg = "网络错误: ${e.message}"
                                } finally {
                                    // Cleared in finally so the Parse button re-enables even after
                                    // an exception.
                                    addBetParsing = false
                                }
                            }
                        }, enabled = addBetText.isNotBlank() && !addBetParsing) { Text("解析", color = goldColor) }
                    } else {
                        TextButton(onClick = {
                            coroutineScope.launch { addBetSaving = true; addBetMsg = "" }
                        }, enabled = !addBetSaving) { Text(if (addBetSaving) "保存中..." else "确认") }
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showAddBetDialog = false
                    addBetPreview = null; addBetText = ""; addBetIssue = ""; addBetMsg = ""
                }) { Text("取消", color = dimColor) }
            },
            title = { Text("📋 补单", color = goldColor, fontWeight = FontWeight.Bold) },
            text = {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text("期号", color = dimColor, fontSize = 12.sp)
                    TextField(
                        value = addBetIssue,
                        onValueChange = { addBetIssue = it },
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        textStyle = TextStyle(color = textColor, fontSize = 14.sp),
                        placeholder = { Text("期号", color = dimColor) },
                        singleLine = true,
                        colors = TextFieldDefaults.colors(focusedContainerColor = cardColor, unfocusedContainerColor = cardColor, focusedIndicatorColor = goldColor, unfocusedIndicatorColor = dimColor.copy(alpha = 0.3f))
                    )

                    Text("下注内容（每行一注）", color = dimColor, fontSize = 12.sp)
                    TextField(
                        value = addBetText,
                        onValueChange = { addBetText = it; addBetPreview = null; addBetMsg = "" },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp).padding(bottom = 8.dp),
                        textStyle = TextStyle(color = textColor, fontSize = 13.sp),
                        placeholder = { Text("每行一注", color = dimColor) },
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
                    if (addBetMsg.isNotEmpty()) Text(addBetMsg, modifier = Modifier.padding(top = 4.dp), color = if (addBetMsg.startsWith("✅")) Color(0xFF4CAF50) else Color(0xFFFF4444), fontSize = 12.sp)
                }
            }
        )
    }
}

/**
 * Draws numbers 1 to 49 in seven fixed columns within a 500 dp tall area. The buttons have no
 * click action.
 */
@Composable
fun BetPlateGrid(cardColor: Long, textColor: Long) {
    val allNums = (1..49).toList()
    LazyVerticalGrid(columns = GridCells.Fixed(7), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalArrangement = Arrangement.spacedBy(3.dp),
        modifier = Modifier.fillMaxWidth().height(500.dp)) {
        items(allNums.size) { i ->
            val n = allNums[i]
            // Numbers in the first list take the first colour and those in the second list the
            // second; every other number takes the third.
            val color = when { n in listOf(1,2,7,8,12,13,18,19,23,24,29,30,34,35,40,45,46) -> Color(0xFFDC2626); n in listOf(3,4,9,10,14,15,20,25,26,31,36,37,41,42,47,48) -> Color(0xFF16A34A); else -> Color(0xFF1E3A5F) }
            Button(onClick = {}, shape = RoundedCornerShape(4.dp), colors = ButtonDefaults.buttonColors(containerColor = color), contentPadding = PaddingValues(0.dp), modifier = Modifier.size(38.dp)) { Text(String.format("%02d", n), color = Color.White, fontSize = 10.sp) }
        }
    }
}
