/*
 * Starts a refresh pass on resume by launching separate coroutines on the given scope and
 * returning at once, without waiting for any of them. Each module is gated by a string key in
 * isModuleFresh. These are the same keys that loaders such as loadSsSqbkModule pass to
 * markModuleLoaded.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Modules that are still fresh are not reloaded; the rest run in parallel.
private fun MainViewModel.refreshOnResumeModules(scope: CoroutineScope) {
    // Launched on every call with no freshness check, and the jobs below do not wait for it.
    scope.launch { refreshOnResume(this@refreshOnResumeModules) }
    // Launch order does not set completion order, so these loads may finish in any order.
    if (!isModuleFresh("liuxiao")) scope.launch { LoadLiuxiaoModule(this@refreshOnResumeModules).run() }
    if (!isModuleFresh("pingte")) scope.launch { loadPingteModule() }
    if (!isModuleFresh("szpt")) scope.launch { LoadSzptModule(this@refreshOnResumeModules).run() }
    if (!isModuleFresh("sqbk")) scope.launch { LoadSqbkModule(this@refreshOnResumeModules).run() }
    if (!isModuleFresh("laohuangli")) scope.launch { LoadLaohuangliModule(this@refreshOnResumeModules).run() }
    if (!isModuleFresh("ss_pingte")) scope.launch { LoadSsPingteModule(this@refreshOnResumeModules).run() }
    if (!isModuleFresh("ss_sqbk")) scope.launch { loadSsSqbkModule() }
    if (!isModuleFresh("ss_24m")) scope.launch { loadSs24mModule() }
    if (!isModuleFresh("jqs7")) scope.launch { refreshJqs7() }
    if (!isModuleFresh("jqs6")) scope.launch { refreshJqs6() }
    if (!isModuleFresh("jqs_sqpt")) scope.launch { refreshJqsSqpt() }
    // The three stats steps have no freshness key, so they run on every call.
    scope.launch { LoadSegmentStatsStep(this@refreshOnResumeModules).run() }
    scope.launch { LoadWaveStatsStep(this@refreshOnResumeModules).run() }
    scope.launch { LoadZodiacStatsStep(this@refreshOnResumeModules).run() }
}
