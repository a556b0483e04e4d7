/*
 * Returned from a DisposableEffect so that leaving the composition removes the observer from the
 * owner's lifecycle and stops its callbacks.
 */
package com.solrinex.app

import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: androidx.lifecycle.LifecycleEventObserver
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
