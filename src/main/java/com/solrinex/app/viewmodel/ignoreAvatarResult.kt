package com.solrinex.app.viewmodel

// Default callback for avatar updates when the caller does not need the result.
internal val ignoreAvatarResult: (Boolean, String) -> Unit = { _, _ -> }
