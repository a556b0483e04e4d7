/*
 * Pushes the Chat route onto the navigation back stack each time it is called, using default
 * navigation options.
 */
package com.solrinex.app

import androidx.navigation.NavHostController

import com.solrinex.app.ui.navigation.Screen

internal class NavigateToChatScreen(
    private val navController: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        navController.navigate(Screen.Chat.route)
    }
}
