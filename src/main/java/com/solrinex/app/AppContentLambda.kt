/*
 * Draws the app's main content inside the scaffold padding as a column with a vertical gradient
 * background. The column holds an optional draw bar above a box that shows either the login screen
 * or the navigation host. The isLoggedIn state chooses between the two, and it is read during
 * composition, so changing it recomposes the content and swaps the login screen for the NavHost or
 * back.
 */
package com.solrinex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

import com.solrinex.app.ui.components.StickyDrawBar
import com.solrinex.app.ui.navigation.Screen
import com.solrinex.app.ui.screens.LoginScreen
import com.solrinex.app.ui.theme.BackgroundEnd
import com.solrinex.app.ui.theme.BackgroundMid
import com.solrinex.app.ui.theme.BackgroundStart
import com.solrinex.app.viewmodel.MainViewModel

/**
 * The route values are vals fixed at construction, so the bar's visibility only follows a route
 * change when the caller builds a new instance with the new values.
 */
internal class AppContentLambda(
    private val currentDestination: NavDestination?,
    private val isChatRoute: Boolean,
    private val viewModel: MainViewModel,
    private val isLoggedIn: MutableState<Boolean>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Background comes before padding in the modifier chain, so the gradient fills the whole
        // area including the insets while the children are laid out inside the padding.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(BackgroundStart, BackgroundMid, BackgroundEnd)
                    )
                )
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Sticky Draw Bar (sadece logged-in iken, settings ve chat route'larinda gizle)
            if (isLoggedIn.value) {
                // A null currentDestination gives a null route here, which never equals the
                // settings route, so the bar is still shown unless isChatRoute is true.
                if (currentDestination?.route != Screen.Settings.route && !isChatRoute) {
                    StickyDrawBar(viewModel = viewModel)
                }
            }

            // Tab content
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // This and the check above read the same state, so the bar and the box switch
                // together on a single recomposition when the login state changes.
                if (!isLoggedIn.value) {
                    LoginScreen(
                        onLoginSuccess = loginCallback(viewModel, isLoggedIn)
                    )
                } else {
                    // The graph and GoldenDrawApp's NavController are new at each login, so each login starts again at Home.
                    NavHost(
                        navController = navController,
                        startDestination = Screen.Home.route,
                        modifier = Modifier.fillMaxSize(),
                        builder = navHostBuilder(navController, viewModel, isLoggedIn)
                    )
                }
            }
        }
    }
}
