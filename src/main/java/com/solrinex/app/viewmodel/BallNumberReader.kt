/*
 * Maps a regex match to its first capture group as Int, or null.
 */
package com.solrinex.app.viewmodel

private object BallNumberReader : (MatchResult) -> Int? {
    override fun invoke(result: MatchResult): Int? = result.groupValues[1].toIntOrNull()
}
