package com.solrinex.app.viewmodel

/** 仅刷新最新一期 */
suspend fun MainViewModel.refreshLatest() { loadLatest() }
