/*
 * Orders map entries by their Int values, smallest first, ignoring keys.
 */
package com.solrinex.app.viewmodel

private class PredictionSortedBy<T> : Comparator<Map.Entry<T, Int>> {
    override fun compare(o1: Map.Entry<T, Int>, o2: Map.Entry<T, Int>): Int = compareValues(o1.value, o2.value)
}
