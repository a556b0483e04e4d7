package com.solrinex.app.viewmodel

/** 段位统计刷新 */
fun MainViewModel.refreshSegmentStats() { loadSegmentStats() }
