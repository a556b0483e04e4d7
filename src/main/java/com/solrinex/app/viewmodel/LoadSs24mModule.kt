/*
 * Runs the ss_24m load, then records the module as loaded under that key.
 */
package com.solrinex.app.viewmodel

internal suspend fun MainViewModel.loadSs24mModule() { loadSs24m(); markModuleLoaded("ss_24m") }
