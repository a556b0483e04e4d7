/*
 * Suspending wrapper that hands straight off to loadLatest, adding no behaviour.
 */
package com.solrinex.app.viewmodel

internal suspend fun MainViewModel.loadLatestTask() = loadLatest()
