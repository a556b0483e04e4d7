package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Modules that are still fresh are not reloaded; the rest run in parallel.
private fun MainViewModel.refreshOnResumeModules(scope: CoroutineScope) {
    // Task1 and Task13 to Task15 launch on every resume, with no freshness check.
    scope.launch { refreshTask1() }
    if (!isModuleFresh("liuxiao")) scope.launch { refreshLiuxiao() }
    if (!isModuleFresh("pingte")) scope.launch { refreshPingte() }
    if (!isModuleFresh("szpt")) scope.launch { refreshSzpt() }
    if (!isModuleFresh("sqbk")) scope.launch { refreshSqbk() }
    if (!isModuleFresh("laohuangli")) scope.launch { refreshLaohuangli() }
    if (!isModuleFresh("ss_pingte")) scope.launch { refreshSsPingte() }
    // ss_sqbk and ss_24m go through the module wrappers, so a reload also marks them loaded.
    if (!isModuleFresh("ss_sqbk")) scope.launch { loadSsSqbkModule() }
    if (!isModuleFresh("ss_24m")) scope.launch { loadSs24mModule() }
    if (!isModuleFresh("jqs7")) scope.launch { refreshJqs7() }
    if (!isModuleFresh("jqs6")) scope.launch { refreshJqs6() }
    if (!isModuleFresh("jqs_sqpt")) scope.launch { refreshJqsSqpt() }
    scope.launch { refreshTask13() }
    scope.launch { refreshTask14() }
    scope.launch { refreshTask15() }
}
