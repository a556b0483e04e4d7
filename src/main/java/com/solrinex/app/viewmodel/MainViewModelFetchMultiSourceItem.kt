package com.solrinex.app.viewmodel

import android.util.Log
import com.solrinex.app.network.ApiClient

/**
 * Downloads one external draw source and caches it under key. The current time in milliseconds
 * goes into the query, so each request URL differs. A failed request, failed parse or draw without
 * numbers leaves any earlier cache entry unchanged.
 */
suspend fun MainViewModel.fetchMultiSourceItem(url: String, key: String) {
        try {
            val fullUrl = "$url?=${System.currentTimeMillis()}"
            val result = ApiClient.getRawFullUrl(fullUrl)
            result.onSuccess { body ->
                val draw = parseSourceDraw(body)
                if (draw != null && draw.numbers.isNotEmpty()) {
                    sourceCaches[key] = draw
                }
            }
        } catch (e: Exception) {
            Log.w("LSG_VM", "fetchMulti: $key fail - ${e.message}")
        }
    }
