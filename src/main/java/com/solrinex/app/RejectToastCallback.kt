/*
 * Shows msg as a short toast only when the rejection result reports failure, and does nothing on
 * success.
 */
package com.solrinex.app

import android.content.Context
import android.widget.Toast

internal class RejectToastCallback(
    private val context: Context
) : Function2<Boolean, String, Unit> {
    override fun invoke(success: Boolean, msg: String) {
        if (!success) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
