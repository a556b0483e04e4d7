/*
 * Suspending wrapper that hands straight off to loadStats, adding no behaviour.
 */
package com.solrinex.app.viewmodel

internal suspend fun MainViewModel.loadStatsTask() = loadStats()
