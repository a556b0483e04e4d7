/*
 * Holds one issue's record for a module as Gson reads it from JSON, with snake_case keys mapped to
 * camelCase properties through SerializedName.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

/**
 * Only issue lacks a default. Every list defaults to empty, but drawZodiacs, drawNumbers and
 * zodiacs are nullable and can still be null.
 */
data class ModuleRecord(
    val issue: Int,
    val module: String? = null,
    val result: String? = null,
    val streak: Int = 0,
    @SerializedName("streak_type") val streakType: String? = null,
    val special: Int? = null,
    @SerializedName("draw_zodiac")   val drawZodiac: String? = null,
    @SerializedName("draw_zodiacs")  val drawZodiacs: List<String>? = emptyList(),
    @SerializedName("draw_numbers")  val drawNumbers: List<Int>? = emptyList(),
    val phrases: String? = null,
    val zodiacs: List<String>? = emptyList(),
    val wuxiao: List<String> = emptyList(),
    val erxiao: List<String> = emptyList(),
    val ma7: List<Int> = emptyList(),
    val ma5: List<Int> = emptyList(),
    val ma3: List<Int> = emptyList(),
    val ma12: List<Int> = emptyList(),
)
