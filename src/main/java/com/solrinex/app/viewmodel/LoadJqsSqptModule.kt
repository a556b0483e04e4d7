package com.solrinex.app.viewmodel

/** JQS_Sqpt 模块加载 **/
suspend fun MainViewModel.loadJqsSqptModule() {
        loadJqsSqpt()
        // This runs only after loadJqsSqpt returns. If it throws, the module stays unmarked.
        markModuleLoaded("jqs_sqpt")
    }
