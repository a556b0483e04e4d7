/*
 * Downloads the user's whole history as a zip archive, reads messages from its messages.json entry
 * and saves every files/ entry into the local database under its file id. Messages are held in
 * memory and upserted only after the whole archive has been read. Afterwards, incoming voice
 * messages get their playback state recorded. syncProgress is set to 10 after the download and to
 * 100 at the end, and the message count is passed back through the caller's IntRef.
 */
package com.solrinex.app.viewmodel

import android.content.Context
import android.util.Log
import com.solrinex.app.data.ChatLocalDb
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import java.io.ByteArrayInputStream
import java.util.zip.ZipInputStream
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Exceptions from the download, the zip reading or the JSON parsing are not caught here and go to
 * the caller.
 */
suspend fun syncAllHistoryBlock(t: String, model: ChatViewModel, ctx: Context, total: Ref.IntRef) {
            val bytes = ChatApiClient.downloadSyncExport(t)
            model.syncProgress = 10
            val db = ChatLocalDb.getInstance(ctx)

            // Each message's isMine flag comes from comparing its sender_id with this id, which is
            // read once before parsing.
            val mineId = AuthManager.chatUserId
            val zis = ZipInputStream(ByteArrayInputStream(bytes))
            var entry = zis.nextEntry
            val msgs = mutableListOf<ChatMessage>()
            var entryIdx = 0
            while (entry != null) {
                when {
                    entry.name == "messages.json" -> {
                        val json = zis.readBytes().toString(Charsets.UTF_8)
                        val obj = JSONObject(json)
                        // A missing messages array counts as empty, so the reported total is zero.
                        val arr = obj.optJSONArray("messages") ?: JSONArray()
                        total.element = arr.length()
                        for (i in 0 until arr.length()) {
                            val jm = arr.getJSONObject(i)
                            msgs.add(ChatMessage(
                                jm.optInt("id"),
                                jm.optInt("group_id"),
                                jm.optString("type", "text"),
                                jm.optString("content"),
                                jm.optInt("sender_id"),
                                jm.optString("sender_name"),
                                if (jm.isNull("file_id")) null else jm.optString("file_id"),
                                jm.optInt("duration"),
                                jm.optString("time"),
                                jm.optBoolean("recalled"),
                                jm.optBoolean("is_private"),
                                jm.optBoolean("private_viewed"),
                                jm.optInt("sender_id") == mineId
                            ))
                        }
                    }
                    entry.name.startsWith("files/") -> {
                        val fid = entry.name.removePrefix("files/")
                        db.saveFile(fid, zis.readBytes())
                    }
                }
                zis.closeEntry()
                entry = zis.nextEntry
                entryIdx++
                if (entryIdx % 5 == 0) {
                    // With 10 entries read and 99 messages, 10*80/100 gives 8, which is clamped to
                    // 10, and adding 10 gives 20. The result always falls between 20 and 100, and
                    // before messages.json is read the divisor is 1.
                    val pct = ((entryIdx.toFloat() * 80f / (total.element + 1)).toInt().coerceIn(10, 90)) + 10
                    Log.d("ChatSync", "unzip progress $pct (entry $entryIdx, total ${total.element})")
                }
            }
            zis.close()
            db.upsertMessages(msgs)
            // 把解压出来的语音消息标记为"已播放"
            msgs.filter { it.type == "voice" && !it.isMine }.forEach { m ->
                db.markVoicePlayed(m.id, m.duration * 1000, m.duration * 1000)
            }
            model.syncProgress = 100
        }
