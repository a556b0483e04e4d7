/*
 * Wraps the chat server's HTTP API as suspend functions that run on the IO dispatcher and share
 * one OkHttpClient. The generic get, post, put, delete and postPublic helpers build a request
 * against CHAT_BASE_URL, execute it synchronously, throw IOException on a non-2xx status, and
 * parse the body as a JSONObject. Most feature methods pass through these helpers and then read
 * the envelope's "data" field into model objects or ids. The upload, download, profile and
 * invisible calls build their own requests in the same way. loadAvatar differs from the rest: it
 * turns every failure into a null Bitmap instead of throwing.
 */
package com.solrinex.app.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.solrinex.app.Constants
import com.solrinex.app.model.ChatGroup
import com.solrinex.app.model.ChatMember
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.model.Conversation
import com.solrinex.app.model.Friend
import com.solrinex.app.model.FriendRequest
import com.solrinex.app.ui.theme.AuthManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton, so every caller shares the one client below and its connection pool; the object
 * keeps no per-user state, and each call takes its token as a parameter.
 */
object ChatApiClient {

    /**
     * Read through a getter on each access, so no URL is captured when the object initializes.
     */
    internal val CHAT_BASE_URL get() = Constants.CHAT_BASE_URL
    /**
     * Exposed for other code; no method in this object uses the WebSocket URL.
     */
    val CHAT_WS_URL get() = Constants.CHAT_WS_URL

    /**
     * The connect timeout is 10 s and the read and write timeouts are 30 s each; a timeout
     * surfaces as an IOException from execute() in the methods below.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * The token is inserted verbatim, so "abc" becomes "Bearer abc"; an empty token still produces
     * the header.
     */
    internal fun authHeader(token: String) = "Bearer $token"

    // ================================================================
    // Unified HTTP layer
    // ================================================================

    /** Public request without an auth token. Use [post] with a token for authed calls. */
    suspend fun postPublic(path: String, jsonBody: JSONObject): JSONObject =
        withContext(Dispatchers.IO) {
            // No Authorization header is added here, which is the only difference from post.
            val request = Request.Builder()
                .url(CHAT_BASE_URL + path)
                .post(jsonBody.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            // use() closes the response even when the status check throws. The body is read before
            // that check, so a non-2xx body is consumed and then discarded, and only the status
            // code reaches the exception message.
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // JSONObject(text) throws JSONException, not IOException, when the body is empty
                // or is not a JSON object. For example, a 204 with no body yields "" and fails
                // here.
                JSONObject(text)
            }
        }

    /**
     * Downloads the sync export and returns the raw body bytes.
     *
     * Throws on HTTP non-2xx or transport failure.
     */
    suspend fun downloadSyncExport(token: String): ByteArray =
        withContext(Dispatchers.IO) {
            // The export is fetched with GET and the Bearer header, and its body is returned raw
            // instead of being parsed as JSON.
            val request = Request.Builder()
                .url("$CHAT_BASE_URL/api/sync/export")
                .header("Authorization", authHeader(token))
                .get()
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // A missing body becomes a zero-length array, so callers see no difference between
                // a missing body and an empty one.
                response.body?.bytes() ?: ByteArray(0)
            }
        }

    /**
     * The path is appended as-is, so any query string must already be encoded. searchUsers and
     * searchGroupMessages encode their keyword; the other callers interpolate ints or fixed
     * strings.
     */
    suspend fun get(path: String, token: String): JSONObject =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(CHAT_BASE_URL + path)
                .header("Authorization", authHeader(token))
                .get()
                .build()
            // Same flow as postPublic: read the body, check the status, then parse.
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                JSONObject(text)
            }
        }

    suspend fun post(path: String, token: String, jsonBody: JSONObject? = null): JSONObject =
        withContext(Dispatchers.IO) {
            // A null body is sent as "{}", so every POST through this helper carries a JSON body.
            // Calls like joinGroup that pass nothing still send an empty object.
            val body = (jsonBody ?: JSONObject()).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url(CHAT_BASE_URL + path)
                .header("Authorization", authHeader(token))
                .post(body)
                .build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                JSONObject(text)
            }
        }

    /**
     * DELETE is sent with no body, and its response is still parsed as a JSON object.
     */
    suspend fun delete(path: String, token: String): JSONObject =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(CHAT_BASE_URL + path)
                .header("Authorization", authHeader(token))
                .delete()
                .build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                JSONObject(text)
            }
        }

    suspend fun put(path: String, token: String, jsonBody: JSONObject? = null): JSONObject =
        withContext(Dispatchers.IO) {
            // Same null-to-"{}" defaulting as post, sent with the PUT method.
            val body = (jsonBody ?: JSONObject()).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url(CHAT_BASE_URL + path)
                .header("Authorization", authHeader(token))
                .put(body)
                .build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                JSONObject(text)
            }
        }

    /** POST /api/clear/ack without a body. */
    suspend fun ackClear(token: String): JSONObject = post("/api/clear/ack", token)

    // ================================================================
    // File upload / download
    // ================================================================

    suspend fun uploadFile(token: String, groupId: Int, fileType: String, data: ByteArray, duration: Int = 0): String =
        withContext(Dispatchers.IO) {
            // A multipart form with three text fields and one binary part. The file part is always
            // named "file" with filename "upload" and typed application/octet-stream, whatever
            // fileType says. duration defaults to 0 when the caller omits it.
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("group_id", groupId.toString())
                .addFormDataPart("file_type", fileType)
                .addFormDataPart("duration", duration.toString())
                .addFormDataPart("file", "upload", data.toRequestBody("application/octet-stream".toMediaType()))
                .build()
            val request = Request.Builder()
                .url("$CHAT_BASE_URL/api/files/upload")
                .header("Authorization", authHeader(token))
                .post(body)
                .build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // Only data.file_id is returned, and getString throws JSONException if data or
                // file_id is absent.
                JSONObject(text).getJSONObject("data").getString("file_id")
            }
        }

    suspend fun uploadAvatar(token: String, data: ByteArray, mimeType: String = "image/jpeg"): String =
        withContext(Dispatchers.IO) {
            // The single part is named "avatar", and its content type comes from mimeType, which
            // defaults to image/jpeg. OkHttp's toMediaType throws IllegalArgumentException for a
            // malformed type string.
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", "avatar", data.toRequestBody(mimeType.toMediaType()))
                .build()
            val request = Request.Builder()
                .url("$CHAT_BASE_URL/api/users/avatar")
                .header("Authorization", authHeader(token))
                .post(body)
                .build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // Returns data.avatar_url as sent by the server; loadAvatar can take either an
                // absolute or a server-relative value.
                JSONObject(text).getJSONObject("data").getString("avatar_url")
            }
        }

    suspend fun updateProfile(token: String, nickname: String): String =
        withContext(Dispatchers.IO) {
            // Only the nickname is sent. The method returns the nickname echoed in data.nickname,
            // which is the server's value and not necessarily the argument.
            val body = JSONObject().put("nickname", nickname).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("$CHAT_BASE_URL/api/users/profile")
                .header("Authorization", authHeader(token))
                .post(body)
                .build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                JSONObject(text).getJSONObject("data").getString("nickname")
            }
        }

    suspend fun setInvisible(token: String, invisible: Boolean): JSONObject =
        withContext(Dispatchers.IO) {
            // invisible is serialized as a JSON boolean, for example {"invisible":true}; the whole
            // response envelope is returned.
            val body = JSONObject().put("invisible", invisible).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("$CHAT_BASE_URL/api/users/invisible")
                .header("Authorization", authHeader(token))
                .post(body)
                .build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                JSONObject(text)
            }
        }

    suspend fun loadAvatar(avatarUrl: String): Bitmap? =
        withContext(Dispatchers.IO) {
            // No Authorization header is sent. Any exception, including timeouts and an unparsable
            // URL, ends in the catch below and yields null rather than propagating.
            try {
                // Relative avatar paths are resolved against the chat server
                val url = if (avatarUrl.startsWith("http")) avatarUrl else CHAT_BASE_URL + avatarUrl
                val request = Request.Builder().url(url).get().build()
                client.newCall(request).execute().use { response ->
                    val bytes = response.body?.bytes()
                    // A non-2xx status or a missing body gives null. BitmapFactory.decodeByteArray
                    // also returns null when the bytes are not a decodable image.
                    if (!response.isSuccessful || bytes == null) null
                    else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                }
            } catch (e: Exception) {
                null
            }
        }

    suspend fun downloadFile(token: String, fileId: String): ByteArray =
        withContext(Dispatchers.IO) {
            // fileId is placed in the path without encoding, and the raw bytes are returned; a
            // missing body becomes an empty array as in downloadSyncExport.
            val request = Request.Builder()
                .url("$CHAT_BASE_URL/api/files/$fileId")
                .header("Authorization", authHeader(token))
                .get()
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                response.body?.bytes() ?: ByteArray(0)
            }
        }

    // ================================================================
    // Conversations API
    // ================================================================

    suspend fun fetchConversations(token: String): List<Conversation> {
        // Every list fetch follows this shape: GET, then getJSONArray("data"), which throws
        // JSONException if "data" is missing or is not an array.
        val json = get("/api/conversations", token)
        val arr = json.getJSONArray("data")
        // Maps indices 0 until length, so an empty array gives an empty list; each element must be
        // a JSON object or getJSONObject throws.
        return (0 until arr.length()).map { Conversation.fromJson(arr.getJSONObject(it)) }
    }

    // ================================================================
    // Friends API
    // ================================================================

    suspend fun fetchFriends(token: String): List<Friend> {
        val json = get("/api/friends", token)
        val arr = json.getJSONArray("data")
        return (0 until arr.length()).map { Friend.fromJson(arr.getJSONObject(it)) }
    }

    /**
     * direction defaults to "incoming" and is interpolated without encoding.
     */
    suspend fun fetchFriendRequests(token: String, direction: String = "incoming"): List<FriendRequest> {
        val json = get("/api/friends/requests?direction=$direction", token)
        val arr = json.getJSONArray("data")
        return (0 until arr.length()).map { FriendRequest.fromJson(arr.getJSONObject(it)) }
    }

    suspend fun searchUsers(token: String, keyword: String): List<Friend> {
        // URLEncoder uses form encoding with UTF-8, so "a b" is sent as "a+b" and "&" as "%26",
        // which keeps the keyword from breaking the query.
        val json = get("/api/users/search?username=${java.net.URLEncoder.encode(keyword, "UTF-8")}", token)
        val arr = json.getJSONArray("data")
        return (0 until arr.length()).map { Friend.fromJson(arr.getJSONObject(it)) }
    }

    suspend fun sendFriendRequest(token: String, username: String, message: String = ""): Int {
        val body = JSONObject().put("username", username).put("message", message)
        val json = post("/api/friends/requests", token, body)
        // optInt returns 0 when request_id is absent, unlike createPrivateGroup and createGroup,
        // which use getInt and throw.
        return json.getJSONObject("data").optInt("request_id")
    }

    suspend fun acceptFriendRequest(token: String, reqId: Int) {
        // Accept and reject send an empty object and discard the response; failure is signalled
        // only by an exception from post.
        post("/api/friends/requests/$reqId/accept", token, JSONObject())
    }

    suspend fun rejectFriendRequest(token: String, reqId: Int) {
        post("/api/friends/requests/$reqId/reject", token, JSONObject())
    }

    suspend fun deleteFriend(token: String, friendId: Int) {
        // The response is ignored; a non-2xx status still throws from delete.
        delete("/api/friends/$friendId", token)
    }

    suspend fun getFriendDetail(token: String, friendId: Int): JSONObject {
        // Returns the whole envelope, not its "data" object, so callers unwrap it themselves.
        return get("/api/friends/$friendId", token)
    }

    suspend fun updateFriendRemark(token: String, friendId: Int, remark: String, phone: String) {
        // Both fields are always included in the PUT body, even when the caller changes only one.
        val body = JSONObject().put("remark", remark).put("phone", phone)
        put("/api/friends/$friendId", token, body)
    }

    suspend fun blockFriend(token: String, friendId: Int) {
        post("/api/friends/$friendId/block", token, JSONObject())
    }

    // ================================================================
    // Group / Conversation management API
    // ================================================================

    suspend fun pinConversation(token: String, groupId: Int, pinned: Boolean) {
        // pinned is sent as an integer 1 or 0, not a JSON boolean, so true becomes {"pinned":1}.
        val body = JSONObject().put("pinned", if (pinned) 1 else 0)
        post("/api/groups/$groupId/pin", token, body)
    }

    suspend fun clearGroupMessages(token: String, groupId: Int) {
        post("/api/groups/$groupId/clear", token, JSONObject())
    }

    /**
     * Uses the clear-mine endpoint, which differs from clearGroupMessages only by path.
     */
    suspend fun clearMineConversation(token: String, groupId: Int) {
        post("/api/groups/$groupId/clear-mine", token, JSONObject())
    }

    suspend fun setGroupBg(token: String, groupId: Int, bgColor: String?) {
        val body = JSONObject()
        // JSONObject.NULL is needed because org.json's put with a null value removes the key. This
        // way a null bgColor is sent as {"bg_color":null} rather than {}.
        body.put("bg_color", if (bgColor != null) bgColor else JSONObject.NULL)
        post("/api/groups/$groupId/bg", token, body)
    }

    suspend fun createPrivateGroup(token: String, peerId: Int): Int {
        val body = JSONObject().put("peer_id", peerId)
        val json = post("/api/private/groups", token, body)
        // getInt throws JSONException if data or group_id is missing.
        return json.getJSONObject("data").getInt("group_id")
    }

    // ================================================================
    // Groups API
    // ================================================================

    suspend fun fetchGroups(token: String): List<ChatGroup> {
        val json = get("/api/groups", token)
        val arr = json.getJSONArray("data")
        return (0 until arr.length()).map { ChatGroup.fromJson(arr.getJSONObject(it)) }
    }

    /**
     * Returns the members, the owner id and the current user's join time, taken from the same
     * response.
     */
    suspend fun fetchGroupDetail(token: String, groupId: Int): Triple<List<ChatMember>, Int, String?> {
        val json = get("/api/groups/$groupId", token)
        val data = json.getJSONObject("data")
        // A missing owner_id becomes 0, and a missing members array becomes an empty list on the
        // next line.
        val ownerId = data.optInt("owner_id", 0)
        val membersArr = data.optJSONArray("members") ?: JSONArray()
        val members = (0 until membersArr.length()).map {
            ChatMember.fromJson(membersArr.getJSONObject(it))
        }
        // The current user is identified through AuthManager, not through the token passed in.
        // myJoinedAt is null when that id is not among the members or when the list is empty.
        val myId = AuthManager.getChatUserId()
        val myJoinedAt = members.find { it.id == myId }?.joinedAt
        return Triple(members, ownerId, myJoinedAt)
    }

    suspend fun createGroup(token: String, name: String, memberIds: List<Int>): Int {
        val body = JSONObject()
        body.put("name", name)
        // JSONArray(memberIds) serializes the list as a JSON array, so listOf(3, 7) is sent as
        // [3,7].
        body.put("member_ids", JSONArray(memberIds))
        val json = post("/api/groups", token, body)
        return json.getJSONObject("data").getInt("group_id")
    }

    suspend fun joinGroup(token: String, groupId: Int) {
        // No payload is given, so post sends "{}"; the same holds for leaveGroup and dismissGroup.
        post("/api/groups/$groupId/join", token)
    }

    suspend fun leaveGroup(token: String, groupId: Int) {
        post("/api/groups/$groupId/leave", token)
    }

    suspend fun setGroupNickname(token: String, groupId: Int, nickname: String) {
        val body = JSONObject()
        body.put("nickname", nickname)
        // Sends the same endpoint and body as updateNickname further down.
        post("/api/groups/$groupId/nickname", token, body)
    }

    suspend fun inviteMembers(token: String, groupId: Int, memberIds: List<Int>) {
        val body = JSONObject()
        body.put("member_ids", JSONArray(memberIds))
        post("/api/groups/$groupId/invite", token, body)
    }

    suspend fun dismissGroup(token: String, groupId: Int) {
        post("/api/groups/$groupId/dismiss", token)
    }

    /** Transfer the room to another member. */
    suspend fun transferGroupOwner(token: String, groupId: Int, targetUserId: Int): JSONObject {
        // The target is sent as user_id, and the full response envelope is returned to the caller.
        return post("/api/groups/$groupId/transfer", token,
            JSONObject().put("user_id", targetUserId))
    }

    /** Grant or revoke the admin role on another member. */
    suspend fun setGroupAdmin(token: String, groupId: Int, targetUserId: Int, isAdmin: Boolean): JSONObject {
        // is_admin is a JSON boolean here, unlike the 1/0 integer used by pinConversation.
        return post("/api/groups/$groupId/set-admin", token,
            JSONObject().put("user_id", targetUserId).put("is_admin", isAdmin))
    }

    suspend fun kickMember(token: String, groupId: Int, userId: Int) {
        val body = JSONObject()
        body.put("user_id", userId)
        // The member to remove is identified by user_id in the body, while the join-request calls
        // below put the user id in the path instead.
        post("/api/groups/$groupId/kick", token, body)
    }

    suspend fun getJoinRequests(token: String, groupId: Int): JSONObject {
        return get("/api/groups/$groupId/requests", token)
    }

    suspend fun approveJoinRequest(token: String, groupId: Int, userId: Int): JSONObject {
        // The user id goes in the path and the body defaults to "{}"; the envelope is returned
        // unparsed.
        return post("/api/groups/$groupId/requests/$userId/approve", token)
    }

    suspend fun rejectJoinRequest(token: String, groupId: Int, userId: Int): JSONObject {
        return post("/api/groups/$groupId/requests/$userId/reject", token)
    }

    suspend fun renameGroup(token: String, groupId: Int, name: String) {
        val body = JSONObject()
        body.put("name", name)
        post("/api/groups/$groupId/rename", token, body)
    }

    // ================================================================
    // Messages API
    // ================================================================

    suspend fun fetchMessages(token: String, groupId: Int, offset: Int = 0, limit: Int = 20): List<ChatMessage> {
        // Paging uses offset and limit query values, defaulting to the first 20 from offset 0.
        val json = get("/api/messages/unread?group_id=$groupId&offset=$offset&limit=$limit", token)
        val arr = json.getJSONArray("data")
        // The current user's id is read once and passed to every ChatMessage.fromJson call in the
        // batch.
        val myId = AuthManager.getChatUserId()
        return (0 until arr.length()).map { ChatMessage.fromJson(arr.getJSONObject(it), myId) }
    }

    suspend fun markMessagesRead(token: String, groupId: Int) {
        // group_id goes in the query string while the body is an empty object.
        post("/api/messages/read?group_id=$groupId", token, JSONObject())
    }

    suspend fun deleteMessage(token: String, messageId: Int): JSONObject {
        // The path ends in "/delete" and the request uses the DELETE method; the envelope is
        // returned.
        return delete("/api/messages/$messageId/delete", token)
    }

    suspend fun updateNickname(token: String, groupId: Int, nickname: String) {
        val body = JSONObject().put("nickname", nickname)
        // Same request as setGroupNickname above.
        post("/api/groups/$groupId/nickname", token, body)
    }

    // ================================================================
    // Group settings API
    // ================================================================

    suspend fun getGroupSettings(token: String, groupId: Int): JSONObject {
        return get("/api/groups/$groupId/settings", token)
    }

    suspend fun updateGroupSettings(token: String, groupId: Int, payload: JSONObject): JSONObject {
        // The payload is forwarded unchanged, so the caller decides which setting keys are sent.
        return post("/api/groups/$groupId/settings", token, payload)
    }

    suspend fun updateGroupAnnouncement(token: String, groupId: Int, announcement: String): JSONObject {
        val body = JSONObject()
        body.put("announcement", announcement)
        return post("/api/groups/$groupId/announcement", token, body)
    }

    suspend fun searchGroupMessages(token: String, groupId: Int, keyword: String): JSONObject {
        // Encoded the same way as in searchUsers, so a space in the keyword becomes "+".
        val encoded = java.net.URLEncoder.encode(keyword, "UTF-8")
        return get("/api/groups/$groupId/messages/search?keyword=$encoded", token)
    }

    suspend fun getSavedGroups(token: String): JSONObject {
        // Returns the raw envelope; callers read its "data" themselves.
        return get("/api/groups/saved-list", token)
    }
}
