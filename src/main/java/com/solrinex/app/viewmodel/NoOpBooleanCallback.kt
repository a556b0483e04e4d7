package com.solrinex.app.viewmodel

/** 设置背景色时的默认空回调 */
internal val noOpBooleanCallback: (Boolean) -> Unit = { _ -> }
