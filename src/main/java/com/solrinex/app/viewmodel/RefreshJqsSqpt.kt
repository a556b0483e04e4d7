/*
 * Reloads JqsSqpt data, then marks module key "jqs_sqpt" loaded once loading returns.
 */
package com.solrinex.app.viewmodel

suspend fun MainViewModel.refreshJqsSqpt() {
    loadJqsSqpt()
    markModuleLoaded("jqs_sqpt")
}
