package com.solrinex.app.viewmodel

/** 空回调：清空会话的默认结果回调 */
val ClearConversationNoOp: (Boolean) -> Unit get() = {}
