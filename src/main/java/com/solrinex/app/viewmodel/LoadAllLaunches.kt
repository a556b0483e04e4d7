/*
 * Calls loadAllIn with the given scope, then launches loadAiPredict there and returns only that
 * launch's Job.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun MainViewModel.loadAllLaunches(scope: CoroutineScope): Job {
    loadAllIn(scope)
    return scope.launch { loadAiPredict() }
}
