/*
 * Immutable value for one search result, with its time kept as text.
 */
package com.solrinex.app.ui.screens

internal data class SearchResultItem(
        val id: Int,
        val senderName: String,
        val content: String,
        val time: String
    )
