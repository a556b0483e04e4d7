/*
 * Runs the ss_sqbk load, then records the module as loaded under that key.
 */
package com.solrinex.app.viewmodel

internal suspend fun MainViewModel.loadSsSqbkModule() { loadSsSqbk(); markModuleLoaded("ss_sqbk") }
