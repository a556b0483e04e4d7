/*
 * Delegates to MainViewModel; if loadJqs6 throws, jqs6 stays unmarked.
 */
package com.solrinex.app.viewmodel

/** 加载 jqs6 模块数据，完成后标记为已加载。 */
class LoadJqs6Module(private val model: MainViewModel) {
    suspend fun run() {
        model.loadJqs6()
        model.markModuleLoaded("jqs6")
    }
}
