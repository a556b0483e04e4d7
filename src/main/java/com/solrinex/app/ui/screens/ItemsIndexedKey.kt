/*
 * Adapts a key function to index-only lookup by fetching the row at that index and passing both to
 * key.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.ChatMessage

private class ItemsIndexedKey(
    private val key: Function2<Int, Pair<String, Triple<String?, String?, ChatMessage?>>, Any>, 
    private val items: List<Pair<String, Triple<String?, String?, ChatMessage?>>>
) : Function1<Int, Any> {

    override fun invoke(p1: Int): Any {
        // The index must lie within items, or the list lookup throws.
        return key.invoke(p1, items[p1])
    }
}
