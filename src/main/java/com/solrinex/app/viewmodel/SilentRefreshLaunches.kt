/*
 * Starts one silent refresh pass for the main view model by launching each load as a child
 * coroutine of the receiver scope, so they run concurrently and finish in no set order.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 静默刷新：18 个加载任务并行启动。
 */
internal suspend fun CoroutineScope.silentRefreshLaunches(model: MainViewModel) {
    // launch does not suspend, so this function returns before any of these jobs finish.
    launch { model.silentRefreshLatest() }
    launch { SilentRefreshAllDraws(model).execute() }
    launch { SilentRefreshStats(model).execute() }
    launch { SilentRefreshLiuxiao(model).execute() }

    // 模块数据：加载完成后标记对应模块已加载
    launch { model.loadPingte();       model.markModuleLoaded("pingte") }
    // Each load here that throws skips the mark call after it.
    launch { model.loadSzpt() ;        model.markModuleLoaded("szpt") }
    launch { model.loadSqbk();         model.markModuleLoaded("sqbk") }
    launch { model.loadLaohuangli();   model.markModuleLoaded("laohuangli") }
    launch { model.loadSsPingte();     model.markModuleLoaded("ss_pingte") }
    launch { SilentRefreshSsSqbk(model).execute() }
    launch { SilentRefreshSs24m(model).execute() }
    launch { SilentRefreshJqs7(model).execute() }
    launch { SilentRefreshJqs6(model).execute() }
    launch { SilentRefreshJqsSqpt(model).execute() }
    launch { SilentRefreshAiPredict(model).execute() }
    launch { SilentRefreshSegmentStats(model).execute() }
    launch { SilentRefreshWaveStats(model).execute() }
    launch { SilentRefreshZodiacStats(model).execute() }
}
