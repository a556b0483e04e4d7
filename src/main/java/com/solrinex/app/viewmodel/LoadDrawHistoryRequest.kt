/*
 * Fetches draw history from the server and publishes it through _drawHistory and _drawHistoryYear.
 * The year and issue choose the endpoint. Each element of the response's "data" array becomes a
 * DrawHistoryItem. The two fields are set together, and only after every element has parsed; a
 * failed request or a parse error only logs, and the previous values stay.
 */
package com.solrinex.app.viewmodel

import android.util.Log
import com.google.gson.JsonParser
import com.solrinex.app.model.DrawHistoryItem
import com.solrinex.app.network.ApiClient

suspend fun MainViewModel.loadDrawHistoryRequest(issue: Int, year: Int, limit: Int) {
        // An issue above zero adds an issue filter to either endpoint; zero or below adds nothing.
        var path = if (issue > 0) "&issue=$issue" else ""
        // Example: year 2024, limit 50, issue 0 gives /api/draws/history?limit=50&year=2024, while
        // year 0 gives /api/draws?limit=50.
        val endpoint = if (year > 0) "/api/draws/history?limit=$limit&year=$year${path}"
                       else "/api/draws?limit=$limit${path}"
        ApiClient.getRaw(endpoint)
            .onSuccess { json: String ->
                try {
                    val root = JsonParser.parseString(json).asJsonObject
                    val arr = root.getAsJsonArray("data")
                    // With no "data" array, nothing is published.
                    if (arr != null) {
                        val list = mutableListOf<DrawHistoryItem>()
                        for (i in 0 until arr.size()) {
                            val obj = arr[i].asJsonObject
                            // Missing arrays become empty lists and missing scalars become 0 or an
                            // empty string, while a missing year falls back to the requested one.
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
                        // An element that fails to parse throws before this point, so a partial
                        // list is never published.
                        _drawHistory.value = list
                        _drawHistoryYear.value = year
                    }
                } catch (e: Exception) {
                    Log.e("LSG_VM", "loadDrawHistory error: ${e.message}")
                }
            }
            .onFailure { Log.e("LSG_VM", "loadDrawHistory failed: ${it.message}") }
    }
