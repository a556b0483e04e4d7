/*
 * Holds one issue's record, with @SerializedName mapping snake_case JSON keys onto properties. The
 * number picks stay in one dot-separated string, parsed on demand by ma12List.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

data class Jqs6Record(
    val issue: Int = 0,
    val liuxiao: String = "",
    val ma12: String = "",
    val zodiacs: List<ZodiacNumber> = emptyList(),
    @SerializedName("special_zodiac") val specialZodiac: String = "",
    @SerializedName("special_num") val specialNum: Int? = null,
    @SerializedName("raw_result") val rawResult: String = "",
    @SerializedName("judge_text") val judgeText: String = "",
    val valid: Boolean = false,
    val result: String = "pending",
    @SerializedName("hit_numbers") val hitNumbers: List<Int> = emptyList()
) {
    /**
     * Recomputed on each access: "03.15.27" gives [3, 15, 27]. Non-numeric pieces, such as the
     * blank from "3..5", are dropped, and an empty string gives an empty list.
     */
    val ma12List: List<Int>
        get() = if (ma12.isNotEmpty()) ma12.split(".").mapNotNull { it.toIntOrNull() } else emptyList()
}
