/*
 * Shows a short fixed toast about voice calls whenever this no-argument action is invoked.
 */
package com.solrinex.app.ui.screens

internal class FriendDetailVoiceCallToast(
    private val context: android.content.Context
) : () -> Unit {
    
    override fun invoke() {
        android.widget.Toast.makeText(context, "语音通话功能开发中", android.widget.Toast.LENGTH_SHORT).show()
    }
}
