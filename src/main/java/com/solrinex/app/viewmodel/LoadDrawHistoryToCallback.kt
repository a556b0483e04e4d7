/*
 * Fetches draw history the same way as the published request but hands the parsed list to a
 * callback instead of touching _drawHistory. The endpoint depends only on year, with no issue
 * filter. The callback receives the parsed list on success. It receives an empty list when parsing
 * throws or the request fails, so callers cannot tell an error from a year with no draws.
 */
package com.solrinex.app.viewmodel

import android.util.Log
import com.google.gson.JsonParser
import com.solrinex.app.model.DrawHistoryItem
import com.solrinex.app.network.ApiClient

/** 供UI端通过回调获取历史数据，不影响_drawHistory公共LIVEDATA **/
suspend fun MainViewModel.loadDrawHistoryToCallbackData(year: Int, limit: Int, onLoaded: (List<DrawHistoryItem>) -> Unit) {
        // Example: year 2023, limit 20 gives /api/draws/history?limit=20&year=2023, while year 0
        // or below gives /api/draws?limit=20.
        val endpoint = if (year > 0) "/api/draws/history?limit=$limit&year=$year"
                       else "/api/draws?limit=$limit"
        ApiClient.getRaw(endpoint)
            .onSuccess { json: String ->
                try {
                    val root = JsonParser.parseString(json).asJsonObject
                    val arr = root.getAsJsonArray("data")
                    // The list is created outside the null check, so a response without "data"
                    // still reaches the callback as an empty list.
                    val list = mutableListOf<DrawHistoryItem>()
                    if (arr != null) {
                        for (i in 0 until arr.size()) {
                            val obj = arr[i].asJsonObject
                            val zList = obj.get("zodiacs")?.asJsonArray?.map { it.asString } ?: emptyList()
                            list.add(DrawHistoryItem(
                                issue = obj.get("issue")?.asInt ?: 0,
                                date = obj.get("date")?.asString ?: "",
                                numbers = obj.get("numbers")?.asJsonArray?.map { it.asInt } ?: emptyList(),
                                special = obj.get("special")?.asInt ?: 0,
                                zodiac = obj.get("zodiac")?.asString ?: "",
                                zodiacs = zList,
                                year = obj.get("year")?.asInt ?: year
                            ))
                        }
                    }
                    onLoaded(list)
                } catch (e: Exception) {
                    Log.e("LSG_VM", "loadDrawHistoryToCallback error: ${e.message}")
                    // Any items parsed before the failing element are dropped, and the callback
                    // gets an empty list instead.
                    onLoaded(emptyList())
                }
            }
            .onFailure {
                Log.e("LSG_VM", "loadDrawHistoryToCallback failed: ${it.message}")
                onLoaded(emptyList())
            }
    }
