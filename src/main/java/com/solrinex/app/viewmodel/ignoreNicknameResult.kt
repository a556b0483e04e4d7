package com.solrinex.app.viewmodel

// Default callback for nickname updates when the caller does not need the result.
internal val ignoreNicknameResult: (Boolean, String) -> Unit = { _, _ -> }
