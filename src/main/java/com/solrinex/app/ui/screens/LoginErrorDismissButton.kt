/*
 * Composable text button that dismisses the login error: clicking it runs ClearLoginError, which
 * sets loginError to null.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class LoginErrorDismissButton(
    private val loginError: MutableState<String?>
) {
    
    @Composable
    operator fun invoke() {
        // Remembered so the same callback instance is reused across recompositions.
        val onClick = remember { ClearLoginError(loginError) }
        
        TextButton(onClick = onClick) {
            Text("确定")
        }
    }
}
