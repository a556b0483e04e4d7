package com.solrinex.app.ui.screens

/** 左滑区展开/收起回调的空实现。 */
internal val SwipeToDeleteBoxOpenChange: (Boolean) -> Unit = {}
