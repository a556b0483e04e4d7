/*
 * Maps a module key to its loader and runs that loader again.
 */
package com.solrinex.app.viewmodel

suspend fun MainViewModel.forceReloadModule(module: String) {
    // A key with no branch matches nothing, so nothing loads.
    when (module) {
        "liuxiao" -> loadLiuxiao()
        "laohuangli" -> loadLaohuangli()
        "szpt" -> loadSzpt()
        "pingte" -> loadPingte()
        "sqbk" -> loadSqbk()
        "ss_24m" -> loadSs24m()
        "ss_sqbk" -> loadSsSqbk()
        "ss_pingte" -> loadSsPingte()
    }
}
