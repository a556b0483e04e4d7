/*
 * Holds one nullable accuracy record per module key, and any key absent from the JSON leaves its
 * field null.
 */
package com.solrinex.app.model

import com.google.gson.annotations.SerializedName

data class StatsData(
    val liuxiao: ModuleAccuracy? = null,
    val pingte: ModuleAccuracy? = null,
    val szpt: ModuleAccuracy? = null,
    val sqbk: ModuleAccuracy? = null,
    val laohuangli: ModuleAccuracy? = null,
    @SerializedName("ss_pingte") val ssPingte: ModuleAccuracy? = null,
    @SerializedName("ss_sqbk") val ssSqbk: ModuleAccuracy? = null,
    @SerializedName("ss_24m") val ss24m: ModuleAccuracy? = null,
    @SerializedName("jqs7") val jqs7: ModuleAccuracy? = null,
    @SerializedName("jqs6") val jqs6: ModuleAccuracy? = null,
    @SerializedName("jqs_sqpt") val jqsSqpt: ModuleAccuracy? = null
)
