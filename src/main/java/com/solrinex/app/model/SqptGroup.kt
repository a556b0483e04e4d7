/*
 * One recommendation group with its issues, draws, and outcome.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

data class SqptGroup(
    val issues: List<Int> = emptyList(),
    @SerializedName("recommend_zodiac") val recommendZodiac: String = "",
    @SerializedName("all_zodiacs") val allZodiacs: String = "",
    val draws: List<SqptDraw> = emptyList(),
    val result: String = "pending",
    @SerializedName("hit_index") val hitIndex: Int = -1
)
