/*
 * Singleton two-list callback that ignores both lists, for where a callback is required.
 */
package com.solrinex.app.viewmodel

internal object PredictionNoOp : (List<Int>, List<Int>) -> Unit {
    override fun invoke(p1: List<Int>, p2: List<Int>) {}
}
