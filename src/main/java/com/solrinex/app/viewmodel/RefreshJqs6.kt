/*
 * Reloads jqs6 data, then marks module key "jqs6" loaded once loading returns.
 */
package com.solrinex.app.viewmodel

suspend fun MainViewModel.refreshJqs6() {
    loadJqs6()
    markModuleLoaded("jqs6")
}
