package com.solrinex.app.ui.screens

// Все элементы одного типа: возвращается null после проверки индекса.
private class SystemMessagesItemContentType(
    private val items: List<Pair<Long, String>>
) : (Int) -> Any? {
    /**
     * Null for every index lets any item's composition be reused for another.
     */
    override fun invoke(i: Int): Any? { items[i]; return null }
}
