/*
 * Renders the full-screen live draw view from several Compose states. It passes the current
 * snapshot and the polling, special-ball and finished flags to FullScreenLiveDraw, together with
 * the view model and the navigation controller. Each state is read inside invoke, so a change to
 * any of them recomposes the view.
 */
package com.solrinex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.solrinex.app.model.LiveDrawResult
import com.solrinex.app.ui.screens.FullScreenLiveDraw
import com.solrinex.app.viewmodel.MainViewModel

internal class FullScreenLiveDrawContent(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val liveDrawSnapshot: State<LiveDrawResult?>,
    private val isLivePolling: State<Boolean>,
    private val specialArrived: State<Boolean>,
    private val liveFinished: State<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Precondition: the snapshot must be non-null whenever this content is composed, since a
        // null value throws NullPointerException here.
        val result = liveDrawSnapshot.value!!
        FullScreenLiveDraw(
            result = result,
            isPolling = isLivePolling.value,
            specialBallArrived = specialArrived.value,
            finished = liveFinished.value,
            viewModel = viewModel,
            navController = navController
        )
    }
}
