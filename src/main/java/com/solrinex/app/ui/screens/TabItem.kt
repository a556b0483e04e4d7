/*
 * Immutable pair of a tab's label text and its icon string.
 */
package com.solrinex.app.ui.screens

data class TabItem(val label: String, val icon: String)
