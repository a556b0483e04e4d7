/*
 * Delegates to MainViewModel; if loadLiuxiao throws, liuxiao stays unmarked.
 */
package com.solrinex.app.viewmodel

/** 加载六肖模块数据，完成后标记为已加载。 */
class LoadLiuxiaoModule(private val model: MainViewModel) {
    suspend fun run() {
        model.loadLiuxiao()
        model.markModuleLoaded("liuxiao")
    }
}
