package com.solrinex.app

import androidx.navigation.NavHostController

internal class NavigateToChatRoom(
    private val navController: NavHostController
) : Function1<Int, Unit> {
    override fun invoke(roomId: Int) {
        // Always opens the room as public, since the private flag is fixed to false.
        navController.navigate("chat_room/$roomId?private=false")
    }
}
