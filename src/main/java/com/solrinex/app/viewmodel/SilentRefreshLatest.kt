package com.solrinex.app.viewmodel

/**
 * Only delegates to loadLatest.
 */
private suspend fun MainViewModel.silentRefreshLatest() { loadLatest() }
