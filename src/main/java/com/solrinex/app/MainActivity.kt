package com.solrinex.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavHostController
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.DrawBarSizeManager
import com.solrinex.app.ui.theme.ModuleVisibilityManager
import com.solrinex.app.ui.theme.ThemeManager
import com.solrinex.app.util.ChatNotifier
import com.solrinex.app.viewmodel.ChatViewModel

class MainActivity : ComponentActivity() {

    companion object {
        /**
         * 현재 NavController 전역 참조
         * - 알림 탭 시 채팅방으로 이동에 사용
         */
        @Volatile var navControllerRef: NavHostController? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeManager.init(this)
        ModuleVisibilityManager.init(this)
        AuthManager.init(this)
        DrawBarSizeManager.init(this)

        ChatViewModel.getInstance().setAppContext(this)
        ChatNotifier.createChannel(this)

        // 채팅 알림을 탭해서 앱 실행 시 채팅방 직접 이동
        handleChatIntent(intent)

        enableEdgeToEdge()
        setContent {
            GoldenDrawApp()
        }
    }

    // 기존 Activity가 살아있을 때 새 Intent 수신
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleChatIntent(it) }
    }

    private fun handleChatIntent(intent: Intent?) {
        val groupId = intent?.getIntExtra("chat_group_id", -1) ?: -1
        // A missing extra reads as -1, so ordinary launches return here. Ids of 0 or below are
        // rejected too.
        if (groupId <= 0) return
        val isPrivate = intent?.getBooleanExtra("chat_is_private", false) ?: false
        // On first launch this runs before setContent, so it navigates only if navControllerRef
        // already holds a live controller; otherwise (none, or a destroyed activity's) it is skipped silently.
        navControllerRef?.takeIf { it.currentBackStackEntry?.lifecycle?.currentState != Lifecycle.State.DESTROYED }
            ?.navigate("chat_room/$groupId?private=$isPrivate")
    }
}
