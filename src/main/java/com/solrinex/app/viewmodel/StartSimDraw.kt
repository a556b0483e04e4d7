/*
 * Fires the sim-start request and logs the outcome under LSG_VM without rethrowing.
 */
package com.solrinex.app.viewmodel

import android.util.Log

import com.solrinex.app.network.ApiClient

/** 通知服务端开始模拟摇号；请求结果不检查，只记录异常 */
internal suspend fun startSimDrawRequest() {
    try {
        ApiClient.getRaw("/api/sim-start")
        // Runs whenever getRaw returns normally, whatever the response holds.
        Log.d("LSG_VM", "startSimDraw: sim-start API called")
    } catch (e: Exception) {
        Log.w("LSG_VM", "startSimDraw: ${e.message}")
    }
}
