/*
 * One shared object serves wherever a tab-and-day-count callback is required but nothing should
 * happen.
 */
package com.solrinex.app.ui.screens

/** 期间统计 Tab 的空回调：忽略参数，不做任何处理 */
private object PeriodStatsTabHandler : (String, Int) -> Unit {
    override fun invoke(tab: String, newDays: Int) { }
}
