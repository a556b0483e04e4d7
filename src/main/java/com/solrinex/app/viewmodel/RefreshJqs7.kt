/*
 * Reloads jqs7 data, then marks module key "jqs7" loaded once loading returns.
 */
package com.solrinex.app.viewmodel

suspend fun MainViewModel.refreshJqs7() {
    loadJqs7()
    markModuleLoaded("jqs7")
}
