package com.solrinex.app.ui.screens

import org.json.JSONObject

class ItemContentType(private val items: List<JSONObject>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws on an out-of-range index before null returns.
        items[index]
        // Items carry no content type
        return null
    }
}
