package com.solrinex.app.ui.screens

/** Maps a list index to the content type of the item at that index. */
private class SearchItemContentType(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  /**
   * Same bounds rule as SearchItemKey: index must fall within items.
   */
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
