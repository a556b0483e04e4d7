/*
 * Returned from a DisposableEffect so that leaving the composition removes the pause observer from
 * the owner's lifecycle and stops its callbacks.
 */
package com.solrinex.app

import androidx.lifecycle.LifecycleOwner

class PauseObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val pauseObserver: androidx.lifecycle.LifecycleEventObserver
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(pauseObserver)
}
