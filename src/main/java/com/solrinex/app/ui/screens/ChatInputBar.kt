package com.solrinex.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.viewmodel.ChatViewModel
import com.solrinex.app.viewmodel.decodePreviewBitmap
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private val INPUT_EMOJIS = listOf("😀", "😂", "😊", "😍", "😭", "😡", "👍", "👏", "🙏", "🎉", "❤️", "🔥")

/**
 * 聊天输入栏: text (or hold-to-talk voice), private mode, emoji, and the plus panel with gallery,
 * camera and voice call. A picked image opens a preview with the "original" toggle before sending.
 */
@Composable
fun ChatInputBar(
    viewModel: ChatViewModel,
    goldColor: Color,
    darkMode: Boolean,
    textColor: Color,
    onStartCall: (String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val text = remember { mutableStateOf("") }
    val voiceMode = remember { mutableStateOf(false) }
    val showPlus = remember(calculation = ChatInputBarShowPlusState)
    val showEmoji = remember(calculation = ChatInputBarShowEmojiState)
    val recording = remember { mutableStateOf(false) }
    val canceling = remember { mutableStateOf(false) }
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val recordFile = remember { mutableStateOf<File?>(null) }
    val recordStart = remember { mutableStateOf(0L) }
    val recordError = remember { mutableStateOf<String?>(null) }
    val pendingImageBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val pendingImageUri = remember { mutableStateOf<Uri?>(null) }
    val pendingImageOriginal = remember { mutableStateOf(false) }
    // Saved with the screen, so the photo's address outlives a recreation while the camera is open.
    val cameraUri = rememberSaveable { mutableStateOf<Uri?>(null) }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ChatInputBarNoOpPermissionResult)
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) decodePreviewBitmap(context, uri)?.let(ChatInputBarImagePickResult(uri, pendingImageBitmap, pendingImageUri, pendingImageOriginal))
    }
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = cameraUri.value
        if (ok && uri != null) decodePreviewBitmap(context, uri)?.let(ChatInputBarCameraResult(uri, pendingImageBitmap, pendingImageUri, pendingImageOriginal))
    }

    LaunchedEffect(recordError.value) {
        recordError.value?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show(); recordError.value = null }
    }

    val previewBmp = pendingImageBitmap.value
    val previewUri = pendingImageUri.value
    if (previewBmp != null && previewUri != null) {
        AlertDialog(
            onDismissRequest = ChatInputBarClearPreview(pendingImageBitmap, pendingImageUri),
            title = { Text("发送图片") },
            text = {
                Column {
                    Image(previewBmp.asImageBitmap(), contentDescription = "图片预览", modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp))
                    Text(if (pendingImageOriginal.value) "☑ 原图" else "☐ 原图", color = textColor, fontSize = 14.sp,
                        modifier = Modifier.clickable(onClick = ChatInputBarToggleOriginal(pendingImageOriginal)).padding(vertical = 8.dp))
                }
            },
            confirmButton = {
                TextButton(onClick = ChatInputBarSendPreview(viewModel, context, previewUri, pendingImageOriginal, pendingImageBitmap, pendingImageUri)) { Text("发送", color = goldColor) }
            },
            dismissButton = { TextButton(onClick = ChatInputBarClearPreview(pendingImageBitmap, pendingImageUri)) { Text("取消") } }
        )
    }

    val barBg = if (darkMode) Color(0xFF1E1E1E) else Color(0xFFF7F7F7)
    Column(modifier = Modifier.fillMaxWidth().background(barBg).padding(horizontal = 8.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(if (voiceMode.value) "⌨" else "🎤", fontSize = 20.sp,
                modifier = Modifier.clickable { voiceMode.value = !voiceMode.value }.padding(4.dp))
            if (voiceMode.value) {
                Box(
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp))
                        .background(if (recording.value) goldColor.copy(alpha = 0.3f) else Color.White)
                        .pointerInput(Unit) {
                            awaitEachGesture {
                                val gesture = ChatInputBarPressGesture(recording, canceling, context, permissionLauncher, recorder, recordFile, recordStart, recordError, scope, viewModel)
                                with(gesture) { invoke() }
                            }
                        }
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(when { canceling.value -> "松开手指，取消发送"; recording.value -> "松开 发送"; else -> "按住 说话" }, color = textColor, fontSize = 15.sp)
                }
            } else {
                OutlinedTextField(value = text.value, onValueChange = { text.value = it }, modifier = Modifier.weight(1f),
                    placeholder = { Text("输入消息...") }, maxLines = 4)
            }
            // 私密讯息: the next messages are sent as burn-after-reading while this is on.
            Text("🔒", fontSize = 18.sp,
                modifier = Modifier.clip(RoundedCornerShape(6.dp))
                    .background(if (viewModel.currentGroupPrivateMode) goldColor else Color.Transparent)
                    .clickable { viewModel.currentGroupPrivateMode = !viewModel.currentGroupPrivateMode }.padding(4.dp))
            Text("😊", fontSize = 20.sp, modifier = Modifier.clickable { showEmoji.value = !showEmoji.value; showPlus.value = false }.padding(4.dp))
            if (text.value.isNotBlank() && !voiceMode.value) {
                Text("发送", color = Color.White, fontSize = 14.sp,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(goldColor)
                        .clickable { if (sendText(viewModel, text.value.trim())) text.value = "" }
                        .padding(horizontal = 12.dp, vertical = 8.dp))
            } else {
                Text("➕", fontSize = 20.sp, modifier = Modifier.clickable { showPlus.value = !showPlus.value; showEmoji.value = false }.padding(4.dp))
            }
        }
        if (showEmoji.value) {
            Row(modifier = Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                INPUT_EMOJIS.forEach { e -> Text(e, fontSize = 22.sp, modifier = Modifier.clickable { text.value += e }) }
            }
        }
        if (showPlus.value) {
            Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                Text("🖼 相册", color = textColor, modifier = Modifier.clickable { showPlus.value = false; pickLauncher.launch("image/*") }.padding(8.dp))
                Text("📷 拍照", color = textColor, modifier = Modifier.clickable {
                    showPlus.value = false
                    val f = File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
                    val uri = FileProvider.getUriForFile(context, "com.solrinex.app.fileprovider", f)
                    cameraUri.value = uri
                    cameraLauncher.launch(uri)
                }.padding(8.dp))
                Text("📞 语音通话", color = textColor, modifier = Modifier.clickable { showPlus.value = false; onStartCall("audio") }.padding(8.dp))
            }
        }
    }
}

/** Encrypts the text with the room's key and sends it; false when no room is open or encryption fails. */
private fun sendText(viewModel: ChatViewModel, plain: String): Boolean {
    val gid = viewModel.currentGroup?.id ?: return false
    val cipher = try { ChatCrypto.encrypt(plain, gid) } catch (e: Exception) { viewModel.connectionError = "发送失败: ${e.message}"; return false }
    viewModel.wsManager?.sendMessage(gid, "text", cipher, isPrivate = viewModel.currentGroupPrivateMode) ?: return false
    return true
}

/** Starts recording to a new .m4a file in the cache; asks for the microphone first when needed. */
internal fun startRecording(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    recorder: MutableState<MediaRecorder?>,
    recordFile: MutableState<File?>,
    recordStart: MutableState<Long>,
    recording: MutableState<Boolean>,
    recordError: MutableState<String?>
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        recording.value = false
        permissionLauncher.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
        return
    }
    try {
        val f = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        @Suppress("DEPRECATION")
        val r = if (android.os.Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else MediaRecorder()
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        r.setOutputFile(f.absolutePath)
        r.prepare()
        r.start()
        recorder.value = r
        recordFile.value = f
        recordStart.value = System.currentTimeMillis()
    } catch (e: Exception) {
        recording.value = false
        recordError.value = "录音失败: ${e.message}"
    }
}

/** Stops recording and sends the file as a voice message of its length in whole seconds (at least 1). */
internal fun stopRecording(
    scope: CoroutineScope,
    recorder: MutableState<MediaRecorder?>,
    recordStart: MutableState<Long>,
    recording: MutableState<Boolean>,
    recordFile: MutableState<File?>,
    viewModel: ChatViewModel,
    recordError: MutableState<String?>
) {
    recording.value = false
    val r = recorder.value ?: return
    recorder.value = null
    val duration = ((System.currentTimeMillis() - recordStart.value) / 1000).toInt().coerceAtLeast(1)
    val stop = ChatInputBarStopRecording(r, recordFile.value, viewModel, duration, recordError)
    recordFile.value = null
    scope.launch(Dispatchers.IO) { with(stop) { invoke() } }
}

/** Drops the recording in progress and its file. */
internal fun cancelRecording(
    recorder: MutableState<MediaRecorder?>,
    recording: MutableState<Boolean>,
    canceling: MutableState<Boolean>,
    recordFile: MutableState<File?>
) {
    try { recorder.value?.stop() } catch (_: Exception) {}
    try { recorder.value?.release() } catch (_: Exception) {}
    recorder.value = null
    recording.value = false
    canceling.value = false
    recordFile.value?.delete()
    recordFile.value = null
}
