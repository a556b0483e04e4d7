/*
 * Turns a per-item key function into an index-based one; an index outside items throws.
 */
package com.solrinex.app.ui.screens

internal fun itemKeyAt(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? =
    { idx -> key(items[idx]) }
