package com.solrinex.app.viewmodel

/** 空回调：拉黑好友的默认结果回调 */
val BlockFriendNoOp: (Boolean) -> Unit get() = {}
