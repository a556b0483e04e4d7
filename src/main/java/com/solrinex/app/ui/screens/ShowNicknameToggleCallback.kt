package com.solrinex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

internal class ShowNicknameToggleCallback(
    private val showNicknameOn: MutableState<Boolean>,
    private val viewModel: ChatViewModel
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // The switch moves at once, even if saving fails or stops early.
        showNicknameOn.value = checked
        try {
            // Without a usable context the setting is neither saved nor passed on to the view model
            val context = viewModel.context as? Context ?: return
            context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("show_group_nickname", checked).apply()
        } catch (e: Exception) {}
        // A failed prefs write is swallowed, so the view model is still updated.
        viewModel.showGroupNickname.value = checked
    }
}
