package com.solrinex.app.ui.screens

// з©әж“ҚдҪңеӣһи°ғ
private object EmptyAction : () -> Unit { override fun invoke() {} }
