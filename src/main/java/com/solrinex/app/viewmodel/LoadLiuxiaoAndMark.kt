/*
 * Marks "liuxiao" loaded only after loadLiuxiao returns without throwing.
 */
package com.solrinex.app.viewmodel

private suspend fun MainViewModel.loadLiuxiaoAndMark() { loadLiuxiao(); markModuleLoaded("liuxiao") }
