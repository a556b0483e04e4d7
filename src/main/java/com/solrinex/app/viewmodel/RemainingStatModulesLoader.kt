/*
 * Starts background loads for the statistics modules on the caller's scope, one coroutine per
 * module. Ten modules are launched only when isModuleFresh reports their key as not fresh. The
 * other three are launched on every call. No launch waits for another, so the loads can finish in
 * any order.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The passed scope owns every launched job, so cancelling it cancels all pending loads.
 */
fun MainViewModel.loadRemainingStatModules(scope: CoroutineScope) {
    if (!isModuleFresh("pingte")) {
        scope.launch { loadPingte() }
    }
    if (!isModuleFresh("szpt")) {
        scope.launch { loadSzpt() }
    }
    if (!isModuleFresh("sqbk")) {
        scope.launch { loadSqbk() }
    }
    if (!isModuleFresh("laohuangli")) {
        scope.launch { loadLaohuangli() }
    }
    if (!isModuleFresh("ss_pingte")) {
        scope.launch { loadSsPingte() }
    }
    if (!isModuleFresh("ss_sqbk")) {
        scope.launch { loadSsSqbk() }
    }
    if (!isModuleFresh("ss_24m")) {
        scope.launch { loadSs24m() }
    }
    if (!isModuleFresh("jqs7")) {
        scope.launch { loadJqs7() }
    }
    if (!isModuleFresh("jqs6")) {
        scope.launch { loadJqs6() }
    }
    if (!isModuleFresh("jqs_sqpt")) {
        scope.launch { loadJqsSqpt() }
    }
    // These are launched every time, without a freshness check
    scope.launch { loadAiPredict() }
    scope.launch { loadSegmentStats() }
    scope.launch { loadWaveStats() }
}
