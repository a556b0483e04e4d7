package com.solrinex.app.ui.screens

/** progress lambda for sync-all-history button. */
internal class SyncProgressFraction(
    private val syncProg: Int,
) : () -> Float {
    /**
     * Percent becomes an unclamped fraction: 42 gives 0.42 and 150 gives 1.5.
     */
    override fun invoke(): Float = syncProg / 100f
}
