package com.solrinex.app.viewmodel

/** Done callback for [forwardMessageCoroutine] (true = forwarded, false = no-op/failure). */
internal val ForwardMessageDone: (Boolean) -> Unit = {}
