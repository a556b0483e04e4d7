/*
 * Delegates to MainViewModel; if loadSzpt throws, szpt stays unmarked.
 */
package com.solrinex.app.viewmodel

/** 加载 szpt 模块数据，完成后标记为已加载。 */
class LoadSzptModule(private val model: MainViewModel) {
    suspend fun run() {
        model.loadSzpt()
        model.markModuleLoaded("szpt")
    }
}
