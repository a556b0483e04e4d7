/*
 * Stores chat messages in a local SQLite database and keeps their encrypted attachments as
 * separate files under the app's chat_files directory. A single shared instance opens the writable
 * database once and serves every caller, so all methods run synchronously on the caller's thread.
 * Messages are upserted individually or in a batch transaction, read back per group or as the
 * newest message of each group, and deleted by group, by id cutoff or by month. Each delete first
 * collects the rows' file_id values and removes those files. Voice playback state (played,
 * position, duration) lives in the message rows and survives later upserts of the same message.
 */
package com.solrinex.app.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.solrinex.app.model.ChatMessage
import java.io.File

/**
 * 本地消息数据库 + 文件分离存储
 * - SQLite 存消息元数据（id, type, content, time, group_id...）
 * - 文件存 filesDir/chat_files/
 * - 所有方法同步调用，调用方需用 io 线程
 */
class ChatLocalDb private constructor(context: Context) {
    /**
     * Writable handle opened once in init and shared by every query, update and transaction in
     * this class.
     */
    private val db: SQLiteDatabase
    /**
     * Root directory for attachment files; resolveFile only returns paths that lie strictly inside
     * it.
     */
    private val filesDir: File

    companion object {
        /**
         * Volatile makes an instance published by one thread visible to the unsynchronized first
         * check in other threads.
         */
        @Volatile private var instance: ChatLocalDb? = null
        fun getInstance(context: Context): ChatLocalDb =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from building two instances; the application context is kept instead
                // of the caller's context.
                instance ?: ChatLocalDb(context.applicationContext).also { instance = it }
            }
    }

    init {
        db = DBHelper(context).writableDatabase
        // mkdirs creates chat_files if it is missing, and its result is ignored when the directory
        // already exists.
        filesDir = File(context.filesDir, "chat_files").also { it.mkdirs() }
    }

    /** 存一条消息（upsert：insert or replace）
     * REPLACE 不保留 played/position/duration，需要先读出已有播放状态
     */
    fun upsertMessage(msg: ChatMessage) {
        // 先读取已有的播放状态（避免 REPLACE 覆盖掉已播放标记）
        val existing = db.rawQuery(
            "SELECT played, position, duration FROM messages WHERE id=?", arrayOf(msg.id.toString())
        ).use { c -> if (c.moveToFirst()) intArrayOf(c.getInt(0), c.getInt(1), c.getInt(2)) else null }

        // On an id conflict, REPLACE deletes the old row and inserts this one, so any column not
        // put here falls back to its schema default; that is why the playback columns are set
        // explicitly in both branches.
        val cv = ContentValues().apply {
            put("id", msg.id)
            put("group_id", msg.groupId)
            put("type", msg.type)
            put("content", msg.content)
            put("sender_id", msg.senderId)
            put("sender_name", msg.senderName)
            put("file_id", msg.fileId)  // 加密文件的引用 ID
            // duration: 只在没有旧记录时才用消息自带的值
            if (existing == null) put("duration", msg.duration)
            put("time", msg.time)
            put("recalled", if (msg.recalled) 1 else 0)
            put("is_private", if (msg.isPrivate) 1 else 0)
            put("private_viewed", if (msg.privateViewed) 1 else 0)
            put("is_mine", if (msg.isMine) 1 else 0)
            // 播放状态：有旧记录就保留，否则初始化
            if (existing != null) {
                // The indexes follow the SELECT order above: 0 is played, 1 is position, 2 is
                // duration.
                put("played", existing[0])
                put("position", existing[1])
                put("duration", existing[2])
            } else {
                put("played", 0)
                put("position", 0)
            }
        }
        db.insertWithOnConflict("messages", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** 批量存消息 */
    fun upsertMessages(msgs: List<ChatMessage>) {
        // One transaction around the loop means an exception in any upsert rolls back the whole
        // batch; each upsert's read sees rows written earlier in the same batch.
        db.beginTransaction()
        try {
            msgs.forEach { upsertMessage(it) }
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /** 取某群消息（最新的N条，按id升序返回）
     * @param myId 当前用户ID，用于校正 isMine 标志
     */
    fun getMessages(groupId: Int, limit: Int = 0, myId: Int = 0): List<ChatMessage> {
        val list = mutableListOf<ChatMessage>()
        // With a limit, the query takes the newest N rows by descending id; without one, it
        // returns the whole group already in ascending order.
        val sql = if (limit > 0)
            "SELECT * FROM messages WHERE group_id=? ORDER BY id DESC LIMIT ?"
        else
            "SELECT * FROM messages WHERE group_id=? ORDER BY id ASC"
        val args = if (limit > 0)
            arrayOf(groupId.toString(), limit.toString())
        else
            arrayOf(groupId.toString())

        db.rawQuery(sql, args).use { c ->
            while (c.moveToNext()) {
                val cm = cursorToMessage(c, myId)
                // Prepending restores ascending order. For example, with ids 1..10 and limit 3,
                // the cursor yields 10, 9, 8 and the list ends as [8, 9, 10].
                if (limit > 0) list.add(0, cm) else list.add(cm)
            }
        }
        return list
    }

    /** 取所有群的最后一条消息 */
    /** @param myId 当前用户ID，用于校正 isMine */
    fun getGroupsWithLastMsg(myId: Int = 0): Map<Int, ChatMessage> {
        val map = mutableMapOf<Int, ChatMessage>()
        // The subquery picks the highest id in each group_id, so the outer query returns exactly
        // one row per group.
        db.rawQuery(
            "SELECT * FROM messages WHERE id IN (SELECT MAX(id) FROM messages GROUP BY group_id) ORDER BY id DESC", null
        ).use { c ->
            while (c.moveToNext()) {
                val cm = cursorToMessage(c, myId)
                // Each group key is written once, because id is the primary key and so MAX(id)
                // maps to a single row.
                map[cm.groupId] = cm
            }
        }
        return map
    }

    /** 取某群聊中最近一条非自己发的消息的发送者名 */
    fun getPeerName(groupId: Int, myId: Int): String? {
        // A non-positive myId returns null without querying, since there is no current user to
        // exclude.
        if (myId <= 0) return null
        db.rawQuery(
            "SELECT sender_name FROM messages WHERE group_id=? AND sender_id<>? ORDER BY id DESC LIMIT 1",
            arrayOf(groupId.toString(), myId.toString())
        ).use { c ->
            if (c.moveToFirst()) return c.getString(0) ?: ""
        }
        // Returns null when no message in the group comes from someone other than myId; a matching
        // row with a null sender_name gives an empty string instead.
        return null
    }

    /** 取本地最大消息 ID */
    fun getMaxId(groupId: Int): Int {
        // COALESCE turns the NULL that MAX gives for a group with no rows into 0, so 0 also means
        // the group has no local messages.
        db.rawQuery("SELECT COALESCE(MAX(id),0) FROM messages WHERE group_id=?",
            arrayOf(groupId.toString())).use { c ->
            if (c.moveToFirst()) return c.getInt(0)
        }
        return 0
    }

    /** 取本地最小消息 ID */
    fun getMinId(groupId: Int): Int {
        db.rawQuery("SELECT COALESCE(MIN(id),0) FROM messages WHERE group_id=?",
            arrayOf(groupId.toString())).use { c ->
            if (c.moveToFirst()) return c.getInt(0)
        }
        return 0
    }

    /** 删除某群的所有消息 */
    fun deleteGroupMessages(groupId: Int) {
        db.beginTransaction()
        try {
            // 先删关联文件
            val fileIds = mutableListOf<String>()
            // File ids are gathered into a list and the cursor is closed before any deletes run.
            db.rawQuery("SELECT file_id FROM messages WHERE group_id=?", arrayOf(groupId.toString())).use { c ->
                while (c.moveToNext()) { c.getString(0)?.let { fileIds.add(it) } }
            }
            // deleteFile removes both the file on disk and its row in the files table; messages
            // without a file_id were skipped when the list was built.
            fileIds.forEach { deleteFile(it) }
            // 再删消息
            db.delete("messages", "group_id=?", arrayOf(groupId.toString()))
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /** 删除某群某消息ID及之前的消息 */
    fun deleteMessagesBefore(groupId: Int, beforeId: Int) {
        db.beginTransaction()
        try {
            val fileIds = mutableListOf<String>()
            db.rawQuery(
                "SELECT file_id FROM messages WHERE group_id=? AND id<=?",
                arrayOf(groupId.toString(), beforeId.toString())
            ).use { c ->
                while (c.moveToNext()) { c.getString(0)?.let { fileIds.add(it) } }
            }
            fileIds.forEach { deleteFile(it) }
            // The bound is inclusive, so the message with id beforeId is deleted too.
            db.delete("messages", "group_id=? AND id<=?",
                arrayOf(groupId.toString(), beforeId.toString()))
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /** 删除所有群中某消息ID及之前的消息 */
    fun deleteAllBefore(beforeId: Int) {
        db.beginTransaction()
        try {
            val fileIds = mutableListOf<String>()
            db.rawQuery(
                "SELECT file_id FROM messages WHERE id<=?",
                arrayOf(beforeId.toString())
            ).use { c ->
                while (c.moveToNext()) { c.getString(0)?.let { fileIds.add(it) } }
            }
            fileIds.forEach { deleteFile(it) }
            // This has no group filter, so the cutoff applies to messages in every group.
            db.delete("messages", "id<=?", arrayOf(beforeId.toString()))
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /** 删除某月（"yyyy-MM"）的消息 */
    fun deleteMonthMessages(month: String) {
        db.beginTransaction()
        try {
            val fileIds = mutableListOf<String>()
            // Compares the leading characters of time with month, using month's own length; a
            // seven-character month string matches any time whose first seven characters equal it.
            db.rawQuery("SELECT file_id FROM messages WHERE substr(time,1,length(?))=?", arrayOf(month, month)).use { c ->
                while (c.moveToNext()) { c.getString(0)?.let { fileIds.add(it) } }
            }
            fileIds.forEach { deleteFile(it) }
            db.delete("messages", "substr(time,1,length(?))=?", arrayOf(month, month))
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    /** 清空所有数据 */
    fun clearAll() {
        db.beginTransaction()
        try {
            // Both tables are emptied inside the transaction, while the disk deletes below cannot
            // be rolled back.
            db.delete("messages", null, null)
            db.delete("files", null, null)
            // 清空所有本地文件
            val all = filesDir.listFiles() ?: emptyArray()
            // Only the direct children of chat_files are deleted.
            for (f in all) { f.delete() }
            db.setTransactionSuccessful()
        } finally { db.endTransaction() }
    }

    // ============ 文件存储 ============

    /** 存加密文件到本地，返回文件路径 */
    fun saveFile(fileId: String, encryptedBytes: ByteArray): String? {
        return try {
            // A fileId that resolves outside chat_files returns null before anything is written.
            val f = resolveFile(fileId) ?: return null
            f.writeBytes(encryptedBytes)
            // 记录到 files 表
            val cv = ContentValues().apply {
                put("file_id", fileId)
                put("path", f.absolutePath)
            }
            // The files table maps a fileId to its absolute path; saving the same fileId again
            // replaces the earlier row.
            db.insertWithOnConflict("files", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
            // Any exception while writing the file or inserting the row makes this return null
            // instead.
            f.absolutePath
        } catch (_: Exception) { null }
    }

    /** 读加密文件，读取失败返回 null */
    fun loadFile(fileId: String): ByteArray? {
        val f = resolveFile(fileId) ?: return null
        // isFile is false both for a missing path and for a directory, so neither is read.
        return if (f.isFile) {
            try { f.readBytes() } catch (_: Exception) { null }
        } else null
    }

    /** 文件是否存在本地 */
    fun hasFile(fileId: String): Boolean {
        return resolveFile(fileId)?.isFile == true
    }

    /** 删除文件 */
    fun deleteFile(fileId: String) {
        // If the id resolves outside the directory, the disk delete is skipped but the files row
        // is still removed.
        resolveFile(fileId)?.delete()
        db.delete("files", "file_id=?", arrayOf(fileId))
    }

    // ============ 语音播放进度 ============

    /** 标记语音已播放，记录精确位置和总时长 */
    fun markVoicePlayed(msgId: Int, positionMs: Int = -1, totalMs: Int = -1) {
        val cv = ContentValues().apply {
            put("played", 1)
            // The -1 defaults leave that column unchanged, so a call with no arguments only sets
            // played.
            if (positionMs >= 0) put("position", positionMs)
            // The total is stored in whole seconds and truncated: 4900 ms becomes 4.
            if (totalMs >= 0) put("duration", totalMs / 1000)
        }
        // An id with no row updates nothing and raises no error.
        db.update("messages", cv, "id=?", arrayOf(msgId.toString()))
    }

    /** 查询语音是否已播放 */
    fun isVoicePlayed(msgId: Int): Boolean {
        // Returns false when the message row does not exist.
        db.rawQuery("SELECT played FROM messages WHERE id=?", arrayOf(msgId.toString())).use { c ->
            return c.moveToFirst() && c.getInt(0) == 1
        }
    }

    /** 获取播放后倒计时剩余秒数 */
    fun getVoiceRemainSec(msgId: Int): Int {
        db.rawQuery("SELECT played, position, duration FROM messages WHERE id=?", arrayOf(msgId.toString())).use { c ->
            if (!c.moveToFirst()) return -1
            val played = c.getInt(0) == 1
            val position = c.getInt(1)
            val duration = c.getInt(2)
            if (!played) return -1  // 未播放，不显示倒计时
            // duration is in seconds and position in milliseconds. For example, duration 5 and
            // position 3200 give remainMs 1800, which rounds to (1800 + 500) / 1000 = 2 seconds.
            val remainMs = duration * 1000 - position
            // A position at or past the end returns -1, the same value used for a missing row or
            // an unplayed message.
            if (remainMs <= 0) return -1
            // 四舍五入：(ms + 500) / 1000
            return (remainMs + 500) / 1000
        }
    }

    // ============ 内部工具 ============

    /** 解析 fileId 对应的本地文件，路径必须位于 chat_files 目录内，否则返回 null */
    private fun resolveFile(fileId: String): File? {
        return try {
            val f = File(filesDir, fileId)
            // Canonical paths resolve "..", symlinks and redundant separators, so the prefix check
            // compares real locations.
            val basePath = filesDir.canonicalPath
            val targetPath = f.canonicalPath
            // The added separator makes a sibling directory whose name only starts with chat_files
            // fail the check, and it also rejects the directory itself.
            if (targetPath.startsWith(basePath + File.separator)) f else null
        } catch (_: Exception) { null }
    }

    /**
     * Columns are looked up by name, so any query using SELECT * over messages can be mapped;
     * getColumnIndexOrThrow throws if a column is absent.
     */
    private fun cursorToMessage(cur: Cursor, myId: Int): ChatMessage {
        val senderId = cur.getInt(cur.getColumnIndexOrThrow("sender_id"))
        return ChatMessage(
            id = cur.getInt(cur.getColumnIndexOrThrow("id")),
            groupId = cur.getInt(cur.getColumnIndexOrThrow("group_id")),
            type = cur.getString(cur.getColumnIndexOrThrow("type")),
            content = cur.getString(cur.getColumnIndexOrThrow("content")) ?: "",
            senderId = senderId,
            senderName = cur.getString(cur.getColumnIndexOrThrow("sender_name")) ?: "",
            fileId = cur.getString(cur.getColumnIndexOrThrow("file_id")),
            duration = cur.getInt(cur.getColumnIndexOrThrow("duration")),
            time = cur.getString(cur.getColumnIndexOrThrow("time")) ?: "",
            recalled = cur.getInt(cur.getColumnIndexOrThrow("recalled")) == 1,
            isPrivate = cur.getInt(cur.getColumnIndexOrThrow("is_private")) == 1,
            privateViewed = cur.getInt(cur.getColumnIndexOrThrow("private_viewed")) == 1,
            // 有 myId 时按 senderId 判断 isMine，否则用存储的 is_mine
            isMine = if (myId > 0) senderId == myId else cur.getInt(cur.getColumnIndexOrThrow("is_mine")) == 1
        )
    }

    // ============ DB Helper ============

    private class DBHelper(ctx: Context) : SQLiteOpenHelper(ctx, "chat_local.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("""
                CREATE TABLE messages (
                    id INTEGER PRIMARY KEY,
                    group_id INTEGER NOT NULL,
                    type TEXT NOT NULL,
                    content TEXT NOT NULL,
                    sender_id INTEGER NOT NULL,
                    sender_name TEXT DEFAULT '',
                    file_id TEXT,
                    duration INTEGER DEFAULT 0,
                    time TEXT DEFAULT '',
                    recalled INTEGER DEFAULT 0,
                    is_private INTEGER DEFAULT 0,
                    private_viewed INTEGER DEFAULT 0,
                    is_mine INTEGER DEFAULT 0,
                    played INTEGER DEFAULT 0,
                    position INTEGER DEFAULT 0
                )
            """.trimIndent())
            // Indexing group_id supports the per-group filters used by the reads, the MIN/MAX
            // lookups and the deletes.
            db.execSQL("CREATE INDEX idx_messages_group ON messages(group_id)")
            // file_id is the primary key, which the CONFLICT_REPLACE insert in saveFile relies on
            // to overwrite.
            db.execSQL("""
                CREATE TABLE files (
                    file_id TEXT PRIMARY KEY,
                    path TEXT NOT NULL
                )
            """.trimIndent())
        }
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
