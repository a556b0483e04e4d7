/*
 * Suspending wrapper that hands straight off to loadAllDraws, adding no behaviour.
 */
package com.solrinex.app.viewmodel

internal suspend fun MainViewModel.loadAllDrawsTask() = loadAllDraws()
