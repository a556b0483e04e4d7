package com.solrinex.app.viewmodel

// No-op callback used when leaving a group needs no follow-up action.
internal object LeaveGroupCallback : (() -> Unit) {
    /**
     * Matches the onLeft parameter type of leaveGroupJob.
     */
    override fun invoke() {
    }
}
