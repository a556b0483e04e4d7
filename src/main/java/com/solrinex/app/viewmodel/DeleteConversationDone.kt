package com.solrinex.app.viewmodel

/**
 * deleteConversation 回调：是否成功
 */
internal val deleteConversationDone: (Boolean) -> Unit =
    {}
