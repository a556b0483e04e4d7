/*
 * Receives the notification permission result and ignores it, whether it was granted or denied.
 */
package com.solrinex.app

internal object NotificationPermissionCallback : Function1<Boolean, Unit> {
    override fun invoke(isGranted: Boolean) {}
}
