package com.solrinex.app.ui.screens

/** Maps a list index to the key of the item at that index. */
private class SearchItemKey(
  private val key: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  /**
   * index must be within items, otherwise this throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? {
    return key(items[index])
  }
}
