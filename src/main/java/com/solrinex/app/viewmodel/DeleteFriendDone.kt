package com.solrinex.app.viewmodel

/** Done callback for [deleteFriendCoroutine]. */
internal val DeleteFriendDone: () -> Unit = {}
