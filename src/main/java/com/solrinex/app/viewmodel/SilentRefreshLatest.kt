/*
 * Refreshes the latest data by delegating entirely to loadLatest.
 */
package com.solrinex.app.viewmodel

internal suspend fun MainViewModel.silentRefreshLatest() { loadLatest() }
