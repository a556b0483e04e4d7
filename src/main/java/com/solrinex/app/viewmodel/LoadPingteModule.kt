/*
 * Both the extension function and the class call loadPingte, then markModuleLoaded with "pingte",
 * in that order.
 */
package com.solrinex.app.viewmodel

/** Pingte 模块加载（复用 loadPingte） **/
suspend fun MainViewModel.loadPingteModule() {
        loadPingte()
        markModuleLoaded("pingte")
    }

/** 加载平特模块数据，完成后标记为已加载。 */
class LoadPingteModule(private val model: MainViewModel) {
    suspend fun run() {
        model.loadPingte()
        model.markModuleLoaded("pingte")
    }
}
