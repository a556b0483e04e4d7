/*
 * Defines navigation destinations as a closed set of singleton objects, each holding a route
 * string, a display label and an emoji icon. Routes containing braces are templates with named
 * arguments. Objects that take an argument pair the template with a createRoute helper that builds
 * the concrete path, so both strings must keep the same prefix and argument order. The companion
 * holds string constants named as module keys.
 */
package com.solrinex.app.ui.navigation

sealed class Screen(val route: String, val label: String, val icon: String) {
    data object Home       : Screen("home",        "首页",     "🏡")
    /**
     * No helper builds this route, so a caller replaces {module} itself, for example
     * stats?module=wave using MODULE_WAVE.
     */
    data object Stats      : Screen("stats?module={module}", "统计",     "📈")
    /**
     * Likewise, the caller supplies the scrollTo query value here.
     */
    data object FilterPredict : Screen("filter?scrollTo={scrollTo}", "筛选", "🎯")
    data object Record     : Screen("record",      "战绩",     "🏅")
    data object Settings   : Screen("settings",    "设置",     "⚙️")

    companion object {
        const val MODULE_SEGMENT   = "segment"
        const val MODULE_WAVE      = "wave"
        const val MODULE_JQS6      = "jqs6"
        const val MODULE_JQS_SQPT  = "jqs_sqpt"
        const val MODULE_JQS7      = "jqs7"
        const val MODULE_PINGTE    = "pingte"
        const val MODULE_LIUXIAO   = "liuxiao"
        const val MODULE_LAOHUANGLI = "laohuangli"
        const val MODULE_SQBK      = "sqbk"
        const val MODULE_ZODIAC    = "zodiac"
        const val MODULE_SS_SQBK       = "ss_sqbk"
        const val MODULE_SS_24M        = "ss_24m"
        const val MODULE_SS_PINGTE     = "ss_pingte"
        const val MODULE_SZPT          = "szpt"
    }

    // ── Chat / Social screens ────────────────────────────────
    data object Discover    : Screen("discover",         "发现",    "🔍")
    data object Contacts    : Screen("contacts",         "通讯录",  "📒")
    data object Chat        : Screen("chat",             "聊天",    "💬")

    data object AddFriend   : Screen("add_friend",       "添加好友", "➕")

    data object FriendRequest : Screen("friend_request", "好友申请", "📨")

    data object ChatProfile : Screen("chat_profile", "个人资料", "👤")
    data object ChatSettings : Screen("chat_settings", "聊天设置", "⚙️")

    /**
     * createRoute(7) returns friend_detail/7, which fills the {friendId} segment of the template.
     */
    data object FriendDetail : Screen("friend_detail/{friendId}", "好友详情", "👤") { fun createRoute(friendId: Int) = "friend_detail/$friendId" }

    data object ChatRoom    : Screen("chat_room/{groupId}?private={private}", "聊天", "💬") {
        /**
         * createRoute(12) returns chat_room/12?private=false, and passing true gives private=true,
         * because the Boolean is written in its string form.
         */
        fun createRoute(groupId: Int, isPrivate: Boolean = false) = "chat_room/$groupId?private=$isPrivate"
    }

    data object SystemMessages : Screen("system_messages", "系统消息", "📢")

    data object GroupList   : Screen("group_list",   "群列表",     "👥")
    /**
     * Each group helper below repeats its template's prefix, so renaming only one side makes the
     * built path stop matching.
     */
    data object GroupDetail : Screen("group_detail/{groupId}", "群详情", "👥") { fun createRoute(groupId: Int) = "group_detail/$groupId" }
    data object CreateGroup : Screen("create_group", "创建群",     "➕")
    data object JoinRequests : Screen("join_requests/{groupId}", "杩涚兢鐢宠", "\u9983\u6460") { fun createRoute(groupId: Int) = "join_requests/$groupId" }
    data object GroupAdmin    : Screen("group_admin/{groupId}",    "群管理员", "🛡️") { fun createRoute(groupId: Int) = "group_admin/$groupId" }
    data object TransferOwner  : Screen("transfer_owner/{groupId}",  "选择新群主", "👑") { fun createRoute(groupId: Int) = "transfer_owner/$groupId" }
    data object PrivateChatInfo : Screen("private_chat_info/{groupId}", "私聊信息", "ℹ️") { fun createRoute(groupId: Int) = "private_chat_info/$groupId" }
    data object GroupManage    : Screen("group_manage/{groupId}",    "群管理", "⚙️") { fun createRoute(groupId: Int) = "group_manage/$groupId" }
}
