/*
 * Adapts a key function taking (index, item) into an index-only key lambda by looking up
 * items[index].
 */
package com.solrinex.app.ui.screens

import org.json.JSONObject

class ItemKeyOf(private val key: (Int, JSONObject) -> Any, private val items: List<JSONObject>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
