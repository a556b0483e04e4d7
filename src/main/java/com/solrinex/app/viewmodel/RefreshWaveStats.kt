package com.solrinex.app.viewmodel

/** 波色统计刷新 */
fun MainViewModel.refreshWaveStats() { loadWaveStats() }
