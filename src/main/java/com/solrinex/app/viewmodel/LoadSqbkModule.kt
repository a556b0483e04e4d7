/*
 * Delegates to MainViewModel; if loadSqbk throws, sqbk stays unmarked.
 */
package com.solrinex.app.viewmodel

/** 加载 sqbk 模块数据，完成后标记为已加载。 */
class LoadSqbkModule(private val model: MainViewModel) {
    suspend fun run() {
        model.loadSqbk()
        model.markModuleLoaded("sqbk")
    }
}
