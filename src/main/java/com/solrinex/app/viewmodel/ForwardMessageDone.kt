package com.solrinex.app.viewmodel

/** Done callback for [forwardMessageCoroutine] (true = forwarded, false = no-op/failure). */
private val ForwardMessageDone: (Boolean) -> Unit = {}
