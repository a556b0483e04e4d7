/*
 * Holds one issue's record with three pick tiers, each a text field paired with a dot-separated
 * number string. The ma7List, ma5List and ma3List getters parse those strings, and the snake_case
 * JSON keys map through @SerializedName.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

data class Jqs7Record(
    val issue: Int = 0,
    val qixiao: String = "",
    val ma7: String = "",
    val wuxiao: String = "",
    val ma5: String = "",
    val erxiao: String = "",
    val ma3: String = "",
    val valid: Boolean = false,
    val result: String = "pending",
    @SerializedName("special_num") val specialNum: Int? = null,
    @SerializedName("special_zodiac") val specialZodiac: String = "",
    @SerializedName("hit_numbers") val hitNumbers: List<Int> = emptyList()
) {
    /**
     * Parsed again on every read: "2.14.26" gives [2, 14, 26], and unparseable pieces are skipped
     * rather than failing.
     */
    val ma7List: List<Int>
        get() = if (ma7.isNotEmpty()) ma7.split(".").mapNotNull { it.toIntOrNull() } else emptyList()
    /**
     * Parses ma5 the same way as ma7List.
     */
    val ma5List: List<Int>
        get() = if (ma5.isNotEmpty()) ma5.split(".").mapNotNull { it.toIntOrNull() } else emptyList()
    /**
     * Parses ma3 the same way, empty for blank.
     */
    val ma3List: List<Int>
        get() = if (ma3.isNotEmpty()) ma3.split(".").mapNotNull { it.toIntOrNull() } else emptyList()
}
