/*
 * Fills the bet tab's zodiac and issue state from two network calls made in sequence. The first
 * call, authenticated with the token, sets the current zodiac and a zodiac-to-numbers map. The
 * second reads the latest draw to propose the next issue, which a positive editIssue then
 * overrides.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.Constants
import com.solrinex.app.network.ApiClient
import org.json.JSONObject

/** Loads the current zodiac and its numbers, then the next issue number; a positive editIssue takes precedence. */
suspend fun loadBetInputTabData(token: String, editIssue: Int, currentZodiac: androidx.compose.runtime.MutableState<String>, zodiacMap: androidx.compose.runtime.MutableState<Map<String, List<Int>>>, currentIssue: androidx.compose.runtime.MutableState<Int>) {
    try {
        val resp = ApiClient.getAuthRaw("/api/bets/zodiac-info", token)
        // A null response, or a missing or false success flag, leaves all three states unchanged
        // and moves on to the issue lookup.
        if (resp != null && resp.optBoolean("success", false)) {
            val data = resp.optJSONObject("data")
            if (data != null) {
                currentZodiac.value = data.optString("current_zodiac")
                val zMapObj = data.optJSONObject("zodiac_map")
                if (zMapObj != null) {
                    val zMap = mutableMapOf<String, List<Int>>()
                    // Only zodiacs listed in Constants.ZODIAC_CYCLE are read, in that order; keys
                    // missing from the response are skipped, and extra keys are ignored.
                    for (z in Constants.ZODIAC_CYCLE) {
                        val nums = zMapObj.optJSONArray(z)
                        if (nums != null) {
                            // Turns the JSON array into a list, so [1, 13, 25] becomes listOf(1,
                            // 13, 25). getInt throws on a non-number, which ends the whole load.
                            zMap[z] = (0 until nums.length()).map { nums.getInt(it) }
                        }
                    }
                    // The map is replaced as a whole, so a zodiac absent here is also dropped from
                    // the earlier value.
                    zodiacMap.value = zMap
                }
            }
        }
    } catch (_: Exception) { return }
    try {
        val latestResp = ApiClient.getRaw("/api/latest")
        if (latestResp.isSuccess) {
            val json = JSONObject(latestResp.getOrThrow())
            val data = json.optJSONArray("data")
            if (data != null && data.length() > 0) {
                val first = data.getJSONObject(0)
                // Only an unset issue of 0 is filled, so a latest issue of 120 gives 121; a value
                // already set is kept.
                if (currentIssue.value == 0) currentIssue.value = first.optInt("issue", 0) + 1
            }
        }
        // Runs after the lookup, so an edited bet keeps its own issue over the derived one; an
        // exception thrown earlier in this block skips it.
        if (editIssue > 0) currentIssue.value = editIssue
    } catch (_: Exception) {}
}
