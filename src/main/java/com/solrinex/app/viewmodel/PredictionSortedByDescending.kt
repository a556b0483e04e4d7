/*
 * Orders map entries by Int value, largest first, by swapping the compareValues arguments.
 */
package com.solrinex.app.viewmodel

private class PredictionSortedByDescending<T> : Comparator<Map.Entry<T, Int>> {
    override fun compare(o1: Map.Entry<T, Int>, o2: Map.Entry<T, Int>): Int = compareValues(o2.value, o1.value)
}
