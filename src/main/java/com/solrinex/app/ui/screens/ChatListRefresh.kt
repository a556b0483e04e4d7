/*
 * Raises the shared refreshing flag, reloads conversations and then groups through the view model,
 * and lowers the flag afterwards.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.delay

// еҲ·ж–°дјҡиҜқдёҺзҫӨз»„еҲ—иЎЁпјҢе№¶еңЁзҹӯжҡӮе»¶иҝҹеҗҺз»“жқҹеҲ·ж–°зҠ¶жҖҒ
suspend fun chatListRefresh(viewModel: ChatViewModel, refreshing: MutableState<Boolean>) {
    refreshing.value = true
    viewModel.refreshConversations()
    viewModel.refreshGroups()
    // The flag stays true for an extra 500 ms after both reload calls return.
    delay(500)
    refreshing.value = false
}
