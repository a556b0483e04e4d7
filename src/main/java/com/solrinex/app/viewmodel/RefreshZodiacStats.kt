package com.solrinex.app.viewmodel

/** 生肖统计刷新 */
fun MainViewModel.refreshZodiacStats() { loadZodiacStats() }
