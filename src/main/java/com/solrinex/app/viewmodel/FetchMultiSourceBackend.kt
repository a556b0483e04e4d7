/*
 * Fetches the backend live feed, parses it and caches the result under "backend", logging failures
 * instead of throwing.
 */
package com.solrinex.app.viewmodel

import android.util.Log
import com.solrinex.app.network.ApiClient

internal suspend fun MainViewModel.fetchMultiSourceBackend() {
    try {
        val r = ApiClient.getRaw("/api/ws-live")
        if (r.isSuccess) {
            val d = parseBackendLive(r.getOrThrow())
            // A null or empty result leaves any earlier cached entry untouched.
            if (d != null && d.numbers.isNotEmpty()) sourceCaches["backend"] = d
        }
    } catch (e: Exception) { Log.w("LSG_VM", "fetchMulti: backend fail - ${e.message}") }
}
