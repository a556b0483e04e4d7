package com.solrinex.app.viewmodel

/** 加载 jqs_sqpt 模块数据，完成后标记为已加载。 */
class LoadJqsSqptModule(private val model: MainViewModel) {
    suspend fun run() {
        model.loadJqsSqpt()
        // Reached only after loadJqsSqpt returns; an exception leaves "jqs_sqpt" unmarked.
        model.markModuleLoaded("jqs_sqpt")
    }
}
