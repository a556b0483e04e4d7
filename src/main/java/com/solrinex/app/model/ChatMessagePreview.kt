/*
 * Carries the message fields needed for a short preview, without group, file, viewed or ownership
 * data. It is parsed from the same snake_case keys that ChatMessage reads.
 */
package com.solrinex.app.model

import org.json.JSONObject

/**
 * 消息预览模型
 */
data class ChatMessagePreview(
    val id: Int,
    val type: String,
    val content: String,
    val senderId: Int,
    val senderName: String,
    val time: String,
    val recalled: Boolean,
    val isPrivate: Boolean = false,
    val duration: Int = 0
) {
    /**
     * recalled and isPrivate go through optBool, so 1, "1" or "true" in any case count as true.
     * Absent numbers read as 0.
     */
    companion object {
        /** 从后端 JSON 解析消息预览 */
        fun fromJson(json: JSONObject): ChatMessagePreview = ChatMessagePreview(
            id = json.optInt("id"),
            type = json.optString("type", "text"),
            content = json.optString("content"),
            senderId = json.optInt("sender_id"),
            senderName = json.optString("sender_name"),
            time = json.optString("time"),
            recalled = optBool(json, "recalled"),
            duration = json.optInt("duration"),
            isPrivate = optBool(json, "is_private")
        )
    }
}
