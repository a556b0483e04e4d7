/*
 * Delegates to MainViewModel; if loadLaohuangli throws, the laohuangli key stays unmarked.
 */
package com.solrinex.app.viewmodel

/** 加载老黄历模块数据，完成后标记为已加载。 */
class LoadLaohuangliModule(private val model: MainViewModel) {
    suspend fun run() {
        model.loadLaohuangli()
        model.markModuleLoaded("laohuangli")
    }
}
