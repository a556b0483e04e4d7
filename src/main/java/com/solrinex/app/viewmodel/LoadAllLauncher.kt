/*
 * Launches the latest, all-draws and stats loads as three separate coroutines in the given scope.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun MainViewModel.loadAllIn(scope: CoroutineScope) = run {
    scope.launch { loadLatestTask() }
    scope.launch { loadAllDrawsTask() }
    scope.launch { loadStatsTask() }
}
