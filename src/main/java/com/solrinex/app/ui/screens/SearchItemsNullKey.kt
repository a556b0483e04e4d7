/*
 * Supplies a key function that returns null for every item it gets.
 */
package com.solrinex.app.ui.screens

private object SearchItemsNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
