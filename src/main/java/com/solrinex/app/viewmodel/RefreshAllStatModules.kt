/*
 * Starts one coroutine per statistics module in the caller's scope, so all loaders run
 * concurrently. The function returns once every launch is queued, not when the loaders finish.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * refreshAllStatModules — 在给定 scope 内并行 launch 17 个模块载入协程。
 * 单项 loader 完成后调用 markModuleLoaded 标记对应模块（loadStats 除外）。
 */
    internal fun refreshAllStatModules(model: MainViewModel, scope: CoroutineScope) {
    scope.launch { model.loadLatestTask() }
    scope.launch { model.loadStats() }
    // Each of these seven marks its module only after the loader's suspend call returns, so a
    // loader that throws leaves its module unmarked.
    scope.launch { model.loadLiuxiao(); model.markModuleLoaded("liuxiao") }
    scope.launch { model.loadPingte(); model.markModuleLoaded("pingte") }
    scope.launch { model.loadSzpt(); model.markModuleLoaded("szpt") }
    scope.launch { model.loadSqbk(); model.markModuleLoaded("sqbk") }
    scope.launch { model.loadLaohuangli(); model.markModuleLoaded("laohuangli") }
    scope.launch { model.loadSsPingte(); model.markModuleLoaded("ss_pingte") }
    scope.launch { model.loadSsSqbk(); model.markModuleLoaded("ss_sqbk") }
    // The action objects get the same scope passed in, as well as running inside it.
    scope.launch { LoadSs24mModuleAction(model)(scope) }
    scope.launch { LoadJqs7ModuleAction(model)(scope) }
    scope.launch { LoadJqs6ModuleAction(model)(scope) }
    scope.launch { LoadJqsSqptModule(model).run() }
    scope.launch { model.loadAiPredict() }
    scope.launch { LoadSegmentStatsAction(model)(scope) }
    scope.launch { LoadWaveStatsAction(model)(scope) }
    scope.launch { LoadZodiacStatsAction(model)(scope) }
    }
