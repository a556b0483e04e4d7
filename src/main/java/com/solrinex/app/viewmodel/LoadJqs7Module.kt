/*
 * Delegates to MainViewModel; if loadJqs7 throws, jqs7 stays unmarked.
 */
package com.solrinex.app.viewmodel

/** 加载 jqs7 模块数据，完成后标记为已加载。 */
class LoadJqs7Module(private val model: MainViewModel) {
    suspend fun run() {
        model.loadJqs7()
        model.markModuleLoaded("jqs7")
    }
}
