package com.solrinex.app.viewmodel

import android.util.Log
import com.solrinex.app.network.ApiClient

internal suspend fun MainViewModel.fetchMultiSourceUrl(url: String, key: String) {
    try {
        // Timestamp query parameter keeps the response from being served from a cache
        val r = ApiClient.getRawFullUrl("$url?_t=${System.currentTimeMillis()}")
        if (r.isSuccess) {
            val d = parseHtmlDraw(r.getOrThrow())
            // A failed request, an unparsed page or an empty number list leaves the previous cache
            // entry for key unchanged.
            if (d != null && d.numbers.isNotEmpty()) sourceCaches[key] = d
        }
    } catch (e: Exception) { Log.w("LSG_VM", "fetchMulti: $key fail - ${e.message}") }
}
