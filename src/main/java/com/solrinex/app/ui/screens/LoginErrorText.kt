/*
 * Composable that shows the current login error at 14sp, rendering an empty string while
 * loginError is null.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

class LoginErrorText(
    private val loginError: MutableState<String?>
) {
    
    @Composable
    operator fun invoke() {
        Text(
            text = loginError.value ?: "",
            fontSize = 14.sp
        )
    }
}
