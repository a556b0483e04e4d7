package com.solrinex.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solrinex.app.ui.screens.DiscoverScreen

/**
 * Kept in an object so each destination lambda is created once and reused for every navigation.
 */
object ComposableSingletons {
    object ChatNavGraphKt {
        // Destination content: the discover screen with default colours and a no-op callback.
        internal val `lambda-1`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
            DiscoverScreen {}
        }
    }
}
