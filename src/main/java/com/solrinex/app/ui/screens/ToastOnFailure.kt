/*
 * Result callback that shows a short toast only when given false; a true result does nothing.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast

private class ToastOnFailure(
    private val context: android.content.Context
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (!success) {
            Toast.makeText(context, "转发失败", Toast.LENGTH_SHORT).show()
        }
    }
}
