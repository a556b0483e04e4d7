package com.solrinex.app.viewmodel

/** Pingte 模块加载（复用 loadPingte） **/
suspend fun MainViewModel.loadPingteModule() {
        loadPingte()
        // This runs only after loadPingte returns. If it throws, the module stays unmarked.
        markModuleLoaded("pingte")
    }
