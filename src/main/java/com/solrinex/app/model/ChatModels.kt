package com.solrinex.app.model

import org.json.JSONObject

/** 读取宽松类型的布尔值：true、1、"1"、"true"（忽略大小写）视为 true */
internal fun optBool(json: JSONObject, key: String): Boolean {
    // Missing or JSON null reads false; numbers truncate, so 1.9 counts as true.
    return when {
        json.isNull(key) -> false
        else -> when (val value = json.opt(key)) {
            is Boolean -> value
            is Number -> value.toInt() == 1
            is String -> value == "1" || value.equals("true", ignoreCase = true)
            else -> false
        }
    }
}

/** The same lenient read in the call form the model parsers use: json.optBool(key). */
@JvmName("optBoolOf") internal fun JSONObject.optBool(key: String): Boolean = optBool(this, key)
