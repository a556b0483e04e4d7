package com.solrinex.app.viewmodel

/** Done callback for [deleteFriendCoroutine]. */
private val DeleteFriendDone: () -> Unit = {}
