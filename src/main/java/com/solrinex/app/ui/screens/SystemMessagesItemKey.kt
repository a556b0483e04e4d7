/*
 * Produces a list item's key by calling key with index i and items[i].
 */
package com.solrinex.app.ui.screens

private class SystemMessagesItemKey(
    private val key: (Int, Pair<Long, String>) -> Any,
    private val items: List<Pair<Long, String>>
) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
