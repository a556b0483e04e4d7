package com.solrinex.app.viewmodel

/** AI专栏刷新 */
fun MainViewModel.refreshAiPredict() { loadAiPredict() }
