package com.solrinex.app.viewmodel

// 忽略结果的空回调
val updateFriendRemarkBlock: (Boolean) -> Unit = { }
