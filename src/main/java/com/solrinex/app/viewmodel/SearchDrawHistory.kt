/*
 * Queries draw history for one year and issue, with the query capped at 20 rows. It parses the
 * JSON reply into DrawHistoryItem objects and passes them to the callback. A failed request and a
 * parse error both yield an empty list.
 */
package com.solrinex.app.viewmodel

import android.util.Log
import com.google.gson.JsonParser
import com.solrinex.app.model.DrawHistoryItem
import com.solrinex.app.network.ApiClient

suspend fun MainViewModel.searchDrawHistoryData(year: Int, issue: Int, onResult: (List<DrawHistoryItem>) -> Unit) {
    // getRaw returns a Result, so exactly one of the success and failure branches below applies.
    val result = ApiClient.getRaw(
        "/api/draws/history?year=$year&issue=$issue&limit=20")
    result.onSuccess { raw ->
        try {
            val data = JsonParser.parseString(raw)
                .asJsonObject.getAsJsonArray("data")
            val list = mutableListOf<DrawHistoryItem>()
            // A reply with no "data" array gives an empty list rather than an error.
            data?.let { arr ->
                for (i in 0 until arr.size()) {
                    val o = arr.get(i).asJsonObject
                    val zArr = o.get("zodiacs")?.asJsonArray?.map { it.asString } ?: emptyList()
                    // Absent fields fall back to 0 or empty values, except year, which falls back
                    // to the year searched. A field with the wrong type throws and discards the
                    // whole list.
                    list.add(DrawHistoryItem(
                        issue    = o.get("issue")?.asInt ?: 0,
                        date     = o.get("date")?.asString ?: "",
                        numbers  = o.get("numbers")?.asJsonArray?.map { it.asInt } ?: emptyList(),
                        special  = o.get("special")?.asInt ?: 0,
                        zodiac   = o.get("zodiac")?.asString ?: "",
                        zodiacs  = zArr,
                        year     = o.get("year")?.asInt ?: year,
                    ))
                }
            }
            onResult(list)
        } catch (e: Exception) {
            Log.e("LSG_VM","searchDrawHistory error: ${e.message}")
            onResult(emptyList())
        }
    }
    result.exceptionOrNull()?.let {
        Log.e("LSG_VM","searchDrawHistory failed: ${it.message}")
        onResult(emptyList())
    }
}
