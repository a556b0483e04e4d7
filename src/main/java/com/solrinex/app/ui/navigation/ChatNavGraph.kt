/*
 * Registers the chat feature's destinations on a navigation graph builder, wiring each route to a
 * screen composable and to navController calls that move between routes. Most destinations get
 * their view model from ChatViewModel.getInstance() rather than scoping one to the back-stack
 * entry. Routes that carry a group or friend id read it as an Int from the entry's arguments and
 * fall back to 0 when the arguments bundle is null. Actions that end a group flow (dismissing a
 * group, transferring ownership) rewrite the back stack with popUpTo so the user lands on the
 * group list. The host supplies onLogout, which several screens forward unchanged.
 */
package com.solrinex.app.ui.navigation

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.solrinex.app.model.Friend
import com.solrinex.app.ui.screens.AddFriendScreen
import com.solrinex.app.ui.screens.ChatRoomScreen
import com.solrinex.app.ui.screens.ChatSettingsScreen
import com.solrinex.app.ui.screens.ContactsScreen
import com.solrinex.app.ui.screens.CreateGroupScreen
import com.solrinex.app.ui.screens.DiscoverScreen
import com.solrinex.app.ui.screens.FriendDetailScreen
import com.solrinex.app.ui.screens.FriendRequestScreen
import com.solrinex.app.ui.screens.GroupAdminScreen
import com.solrinex.app.ui.screens.GroupDetailScreen
import com.solrinex.app.ui.screens.GroupListScreen
import com.solrinex.app.ui.screens.GroupManageScreen
import com.solrinex.app.ui.screens.JoinRequestsScreen
import com.solrinex.app.ui.screens.MainScreen
import com.solrinex.app.ui.screens.PrivateChatInfoScreen
import com.solrinex.app.ui.screens.ProfileScreen
import com.solrinex.app.ui.screens.SystemMessagesScreen
import com.solrinex.app.ui.screens.TransferOwnerScreen
import com.solrinex.app.viewmodel.ChatViewModel

/**
 * 聊天导航图. onLogout: the chat's logout (profile, chat settings) returns to the app's login.
 */
fun NavGraphBuilder.ChatNavGraph(
    navController: NavHostController,
    onLogout: () -> Unit = {}
) {
    // 主聊天页面
    composable(Screen.Chat.route) {
        val viewModel = ChatViewModel.getInstance()
        
        // 确保初始化
        LaunchedEffect(Unit) {
            // LaunchedEffect(Unit) runs init once each time this destination enters composition,
            // not on every recomposition. Returning to Chat after it left composition calls init
            // again, so init has to tolerate repeated calls.
            viewModel.init()
        }
        
        // Every callback here pushes a new route on top of Chat, except onBack, which pops, and
        // onLogout, which comes straight from the graph's caller. Opening a conversation passes
        // chat.isPrivate, so private chats reach ChatRoom with the private flag set.
        MainScreen(
            viewModel = viewModel,
            onOpenConversation = { chat ->
                navController.navigate(Screen.ChatRoom.createRoute(chat.id, chat.isPrivate))
            },
            onOpenAddFriend = {
                navController.navigate(Screen.AddFriend.route)
            },
            onOpenCreateGroup = {
                navController.navigate(Screen.CreateGroup.route)
            },
            onOpenGroups = {
                navController.navigate(Screen.GroupList.route)
            },
            onOpenFriendDetail = { friend ->
                navController.navigate(Screen.FriendDetail.createRoute(friend.id))
            },
            onOpenFriendRequests = {
                navController.navigate(Screen.FriendRequest.route)
            },
            onOpenSystemMessages = {
                navController.navigate(Screen.SystemMessages.route)
            },
            onOpenSettings = {
                navController.navigate(Screen.ChatSettings.route)
            },
            onLogout = onLogout,
            onBack = {
                navController.popBackStack()
            }
        )
    }
    
    // 聊天室
    composable(
        route = Screen.ChatRoom.route,
        arguments = listOf(
            navArgument("groupId") { type = NavType.IntType },
            navArgument("private") { type = NavType.BoolType; defaultValue = false }
        )
    ) { backStackEntry ->
        val groupId = backStackEntry.arguments?.getInt("groupId") ?: 0
        val viewModel = ChatViewModel.getInstance()
        // The elvis only covers a null arguments bundle. A route without ?private= opens a group
        // room (the argument's default), and getInt yields 0 for a missing id.
        val isPrivate = backStackEntry.arguments?.getBoolean("private") ?: false
        
        // The join-requests, private-info and group-detail callbacks all capture groupId. A
        // private room's id is therefore sent to PrivateChatInfo under the same groupId argument
        // name.
        ChatRoomScreen(
            viewModel = viewModel,
            groupId = groupId,
            isPrivate = isPrivate,
            onBack = {
                navController.popBackStack()
            },
            onOpenJoinRequests = {
                navController.navigate(Screen.JoinRequests.createRoute(groupId))
            },
            onOpenPrivateInfo = {
                navController.navigate(Screen.PrivateChatInfo.createRoute(groupId))
            },
            onOpenInfo = {
                navController.navigate(Screen.GroupDetail.createRoute(groupId))
            }
        )
    }
    
    // 联系人列表
    composable(Screen.Contacts.route) {
        // Contacts gets no back callback, and its three callbacks only push routes on top of it.
        ContactsScreen(
            viewModel = ChatViewModel.getInstance(),
            onOpenFriendRequests = {
                navController.navigate(Screen.FriendRequest.route)
            },
            onOpenGroups = {
                navController.navigate(Screen.GroupList.route)
            },
            onOpenFriendDetail = { friend ->
                navController.navigate(Screen.FriendDetail.createRoute(friend.id))
            }
        )
    }
    
    // 添加好友
    composable(Screen.AddFriend.route) {
        // AddFriend can be pushed from Chat or from FriendRequest, so popping returns to whichever
        // page pushed it.
        AddFriendScreen(
            viewModel = ChatViewModel.getInstance(),
            onBack = {
                navController.popBackStack()
            }
        )
    }
    
    // 创建群聊
    composable(Screen.CreateGroup.route) {
        // onCreated ignores its second argument and builds the route from the id alone, so a newly
        // created group always opens as a group room.
        CreateGroupScreen(
            viewModel = ChatViewModel.getInstance(),
            onBack = {
                navController.popBackStack()
            },
            onCreated = { groupId, _ ->
                navController.navigate(Screen.ChatRoom.createRoute(groupId)) {
                    // popUpTo(GroupList) without inclusive pops every entry above GroupList before
                    // pushing the room. For example, GroupList → CreateGroup becomes GroupList →
                    // ChatRoom, and back from the new room returns to the list instead of the
                    // creation form.
                    popUpTo(Screen.GroupList.route)
                }
            }
        )
    }
    
    // 群聊列表
    composable(Screen.GroupList.route) {
        // Groups opened from the list use createRoute with only the id, so the room takes the
        // non-private default.
        GroupListScreen(
            viewModel = ChatViewModel.getInstance(),
            onBack = {
                navController.popBackStack()
            },
            onOpenGroup = { group ->
                navController.navigate(Screen.ChatRoom.createRoute(group.id))
            }
        )
    }
    
    // 群组详情
    composable(
        route = Screen.GroupDetail.route,
        arguments = listOf(navArgument("groupId") { type = NavType.IntType })
    ) { backStackEntry ->
        val groupId = backStackEntry.arguments?.getInt("groupId") ?: 0
        
        // Only the id travels in this route, so groupName is passed as an empty string. Entering
        // the chat pushes a new ChatRoom entry on top of this page rather than popping back.
        GroupDetailScreen(
            viewModel = ChatViewModel.getInstance(),
            groupId = groupId,
            groupName = "",
            onBackClick = {
                navController.popBackStack()
            },
            onEnterChatClick = {
                navController.navigate(Screen.ChatRoom.createRoute(groupId))
            },
            onManageClick = {
                navController.navigate(Screen.GroupManage.createRoute(groupId))
            }
        )
    }
    
    // 好友详情
    composable(
        route = Screen.FriendDetail.route,
        arguments = listOf(navArgument("friendId") { type = NavType.IntType })
    ) { backStackEntry ->
        val friendId = backStackEntry.arguments?.getInt("friendId") ?: 0
        val viewModel = ChatViewModel.getInstance()
        // remember with no keys builds this placeholder Friend once while the entry stays in
        // composition, so recompositions do not recreate it. It carries only the id, with an empty
        // username and nickname.
        val friend = remember { Friend(id = friendId, username = "", nickname = "") }
        
        // The private route is pushed only from inside the callback given to openPrivateChat,
        // after the view model reports a conversation. A conv.id of 0 triggers no navigation, so
        // the user stays on this page.
        FriendDetailScreen(
            viewModel = viewModel,
            friend = friend,
            onBack = {
                navController.popBackStack()
            },
            onOpenPrivate = { fr ->
                // Create private chat and navigate
                viewModel.openPrivateChat(fr.id, fr.displayName) { conv ->
                    if (conv.id == 0) {
                        // Private chat could not be created
                    } else {
                        // An existing chat or a new one opens as a private room.
                        navController.navigate(Screen.ChatRoom.createRoute(conv.id, true))
                    }
                }
            }
        )
    }
    
    // 好友请求列表
    composable(Screen.FriendRequest.route) {
        // FriendRequest pushes AddFriend on top of itself, so back from AddFriend returns here.
        FriendRequestScreen(
            viewModel = ChatViewModel.getInstance(),
            onBackClick = {
                navController.popBackStack()
            },
            onAddFriendClick = {
                navController.navigate(Screen.AddFriend.route)
            }
        )
    }
    
    // 发现页
    composable(Screen.Discover.route) {
        // Discover receives no view model and no callbacks, so nothing in this graph lets it
        // navigate away by itself.
        DiscoverScreen()
    }
    
    // 个人资料
    composable(Screen.ChatProfile.route) {
        // Profile pushes ChatSettings and forwards the graph's onLogout unchanged. What happens
        // after logout is left to the caller.
        ProfileScreen(
            viewModel = ChatViewModel.getInstance(),
            onBack = {
                navController.popBackStack()
            },
            onOpenSettings = {
                navController.navigate(Screen.ChatSettings.route)
            },
            onLogout = onLogout
        )
    }
    
    // 系统消息
    composable(Screen.SystemMessages.route) {
        // SystemMessages is pushed from Chat in this graph, and its back pops to whichever entry
        // is below it.
        SystemMessagesScreen(
            viewModel = ChatViewModel.getInstance(),
            onBack = {
                navController.popBackStack()
            }
        )
    }
    
    // 聊天设置
    composable(Screen.ChatSettings.route) {
        // ChatSettings is reachable from both Chat and Profile, so back returns to whichever one
        // pushed it. Logout from here uses the same caller-supplied callback.
        ChatSettingsScreen(
            chatViewModel = ChatViewModel.getInstance(),
            onBack = {
                navController.popBackStack()
            },
            onLogout = onLogout
        )
    }
    
    // 私聊信息
    composable(
        route = Screen.PrivateChatInfo.route,
        arguments = listOf(navArgument("groupId") { type = NavType.IntType })
    ) { backStackEntry ->
        val groupId = backStackEntry.arguments?.getInt("groupId") ?: 0
        
        // Here groupId is the private conversation's id, passed from ChatRoom's private-info
        // callback.
        PrivateChatInfoScreen(
            viewModel = ChatViewModel.getInstance(),
            groupId = groupId,
            onBackClick = {
                navController.popBackStack()
            }
        )
    }
    
    // 群聊管理
    composable(
        route = Screen.GroupManage.route,
        arguments = listOf(navArgument("groupId") { type = NavType.IntType })
    ) { backStackEntry ->
        val groupId = backStackEntry.arguments?.getInt("groupId") ?: 0
        
        // GroupManage is pushed from GroupDetail. Its admin, join-request and transfer routes all
        // reuse the same groupId from this entry.
        GroupManageScreen(
            viewModel = ChatViewModel.getInstance(),
            groupId = groupId,
            onBack = {
                navController.popBackStack()
            },
            onManageAdmins = {
                navController.navigate(Screen.GroupAdmin.createRoute(groupId))
            },
            onJoinRequests = {
                navController.navigate(Screen.JoinRequests.createRoute(groupId))
            },
            onTransfer = {
                navController.navigate(Screen.TransferOwner.createRoute(groupId))
            },
            onDismissed = {
                // Navigate back to group list and remove the group from navigation history
                navController.navigate(Screen.GroupList.route) {
                    // popUpTo(Chat) clears every entry above Chat before pushing the list. For
                    // example, Chat → GroupList → ChatRoom → GroupDetail → GroupManage becomes
                    // Chat → GroupList, so no page of the dismissed group can be reached with
                    // back.
                    popUpTo(Screen.Chat.route) {
                        // With inclusive = false, Chat itself stays on the stack, so back from the
                        // group list lands on the main chat page. With true, Chat would be popped
                        // as well.
                        inclusive = false
                    }
                }
            }
        )
    }
    
    // 转让群主
    composable(
        route = Screen.TransferOwner.route,
        arguments = listOf(navArgument("groupId") { type = NavType.IntType })
    ) { backStackEntry ->
        val groupId = backStackEntry.arguments?.getInt("groupId") ?: 0
        
        // After a transfer, the management pages for this group are dropped the same way as after
        // a dismissal.
        TransferOwnerScreen(
            viewModel = ChatViewModel.getInstance(),
            groupId = groupId,
            onBack = {
                navController.popBackStack()
            },
            onDone = {
                // Navigate back to group list
                navController.navigate(Screen.GroupList.route) {
                    // This is the same stack rewrite as the dismissal path: Chat → … → GroupManage
                    // → TransferOwner becomes Chat → GroupList.
                    popUpTo(Screen.Chat.route) {
                        inclusive = false
                    }
                }
            }
        )
    }
    
    // 管理员设置
    composable(
        route = Screen.GroupAdmin.route,
        arguments = listOf(navArgument("groupId") { type = NavType.IntType })
    ) { backStackEntry ->
        val groupId = backStackEntry.arguments?.getInt("groupId") ?: 0
        
        // GroupAdmin is pushed only from GroupManage, so back returns to the management page for
        // the same group.
        GroupAdminScreen(
            viewModel = ChatViewModel.getInstance(),
            groupId = groupId,
            onBack = {
                navController.popBackStack()
            }
        )
    }
    
    // 加入申请
    composable(
        route = Screen.JoinRequests.route,
        arguments = listOf(navArgument("groupId") { type = NavType.IntType })
    ) { backStackEntry ->
        val groupId = backStackEntry.arguments?.getInt("groupId") ?: 0
        
        // JoinRequests is pushed from both ChatRoom and GroupManage with the same id argument, and
        // back returns to whichever one pushed it.
        JoinRequestsScreen(
            viewModel = ChatViewModel.getInstance(),
            groupId = groupId,
            onBack = {
                navController.popBackStack()
            }
        )
    }
}
