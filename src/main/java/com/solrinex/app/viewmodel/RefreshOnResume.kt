/*
 * Reloads only the statistics on resume, suspending until loadStats returns.
 */
package com.solrinex.app.viewmodel

    internal suspend fun refreshOnResume(model: MainViewModel) {
        model.loadStats()
    }
