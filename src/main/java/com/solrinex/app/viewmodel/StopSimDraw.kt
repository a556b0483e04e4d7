/*
 * Sends the sim-stop request and logs the outcome without rethrowing.
 */
package com.solrinex.app.viewmodel

import android.util.Log

import com.solrinex.app.network.ApiClient

/** 通知服务端结束模拟摇号；请求结果不检查，只记录异常 */
internal suspend fun stopSimDrawRequest() {
    try {
        ApiClient.getRaw("/api/sim-stop")
        Log.d("LSG_VM", "stopSimDraw: sim-stop API called")
    } catch (e: Exception) {
        // Only the message is logged; the stack trace is not.
        Log.w("LSG_VM", "stopSimDraw: ${e.message}")
    }
}
