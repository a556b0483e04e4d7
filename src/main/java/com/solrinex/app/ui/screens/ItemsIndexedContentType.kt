/*
 * Content-type lookup for indexed rows that returns null for every index.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.ChatMessage

private class ItemsIndexedContentType(
    private val items: List<Pair<String, Triple<String?, String?, ChatMessage?>>>
) : Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? {
        // The element is read but not used; an index outside items still throws.
        items[p1]
        return null
    }
}
