/*
 * Opens the chat room screen for a room id, building the route from the id and the private flag of
 * that room's conversation.
 */
package com.solrinex.app

import androidx.navigation.NavHostController
import com.solrinex.app.ui.navigation.Screen
import com.solrinex.app.viewmodel.ChatViewModel

internal class NavigateToChatRoom(
    private val navController: NavHostController
) : Function1<Int, Unit> {
    override fun invoke(roomId: Int) {
        // The private flag comes from the conversation of that room.
        val isPrivate = ChatViewModel.getInstance().conversations.find { it.id == roomId }?.isPrivate == true
        // If no conversation has this id, find returns null and the == true check gives false, so
        // the room still opens as non-private.
        navController.navigate(Screen.ChatRoom.createRoute(roomId, isPrivate))
    }
}
