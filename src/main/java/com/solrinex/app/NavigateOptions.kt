package com.solrinex.app

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

private fun navigateOptions(navController: NavHostController): NavOptionsBuilder.() -> Unit {
    return {
        // Popped destinations keep their state, which restoreState brings back on return.
        popUpTo(navController.graph.startDestinationId) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}
