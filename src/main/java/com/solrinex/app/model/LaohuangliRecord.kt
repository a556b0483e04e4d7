/*
 * Holds one issue's record as parsed by Gson, with snake_case JSON keys mapped to camelCase
 * properties through SerializedName.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

data class LaohuangliRecord(
    val issue: Int,
    val module: String? = null,
    val result: String? = null,
    val streak: Int = 0,
    @SerializedName("streak_type")
    val streakType: String? = null,
    val special: Int? = null,
    @SerializedName("draw_zodiac")
    val drawZodiac: String? = null,
    @SerializedName("draw_zodiacs")
    val drawZodiacs: List<String>? = emptyList(),
    @SerializedName("draw_numbers")
    val drawNumbers: List<Int>? = emptyList(),
    val phrases: String? = null,
    val numbers: List<Int>? = emptyList()
)
