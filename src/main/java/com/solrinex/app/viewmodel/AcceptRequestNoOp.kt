package com.solrinex.app.viewmodel

/** 空回调：同意好友请求的默认完成回调 */
val ChatViewModel.AcceptRequestNoOp: () -> Unit get() = {}
