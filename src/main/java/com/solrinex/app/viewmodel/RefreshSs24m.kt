/*
 * Runs loadSs24m, then marks key "ss_24m" loaded after the load returns.
 */
package com.solrinex.app.viewmodel

/** 显式刷新：强制重取 */
suspend fun MainViewModel.refreshSs24m() {
    loadSs24m()
    markModuleLoaded("ss_24m")
}
