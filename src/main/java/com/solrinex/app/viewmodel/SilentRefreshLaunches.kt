package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 静默刷新：18 个加载任务并行启动。
 */
internal suspend fun CoroutineScope.silentRefreshLaunches(model: MainViewModel) {
    // All launches run concurrently in the caller's scope, so their completion order is
    // unspecified and no step may rely on another's result. A load that throws skips its
    // markModuleLoaded call.
    launch { model.refreshStep1() }
    launch { model.refreshStep2() }
    launch { model.refreshStep3() }
    launch { model.refreshStep4() }

    // 模块数据：加载完成后标记对应模块已加载
    launch { model.loadPingte();       model.markModuleLoaded("pingte") }
    launch { model.loadSzpt() ;        model.markModuleLoaded("szpt") }
    launch { model.loadSqbk();         model.markModuleLoaded("sqbk") }
    launch { model.loadLaohuangli();   model.markModuleLoaded("laohuangli") }
    launch { model.loadSsPingte();     model.markModuleLoaded("ss_pingte") }
    launch { model.refreshStep10() }
    launch { model.refreshStep11() }
    launch { model.refreshStep12() }
    launch { model.refreshStep13() }
    launch { model.refreshStep14() }
    launch { model.refreshStep15() }
    launch { model.refreshStep16() }
    launch { model.refreshStep17() }
    launch { model.refreshStep18() }
}
