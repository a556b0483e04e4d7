/*
 * Both the extension function and the class call loadJqsSqpt, then markModuleLoaded with
 * "jqs_sqpt", in that order.
 */
package com.solrinex.app.viewmodel

/** JQS_Sqpt 模块加载 **/
suspend fun MainViewModel.loadJqsSqptModule() {
        loadJqsSqpt()
        markModuleLoaded("jqs_sqpt")
    }

/** 加载 jqs_sqpt 模块数据，完成后标记为已加载。 */
class LoadJqsSqptModule(private val model: MainViewModel) {
    suspend fun run() {
        model.loadJqsSqpt()
        model.markModuleLoaded("jqs_sqpt")
    }
}
