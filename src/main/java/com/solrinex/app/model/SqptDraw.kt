/*
 * One draw within a group, read by Gson.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

data class SqptDraw(
    val zodiac: String = "",
    val num: Int? = null,
    @SerializedName("is_pending") val isPending: Boolean = false,
    @SerializedName("all_zodiacs") val allZodiacs: List<String> = emptyList()
)
