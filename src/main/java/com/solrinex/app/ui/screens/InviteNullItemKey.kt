/*
 * Key function that returns null for every item, whatever it is passed.
 */
package com.solrinex.app.ui.screens

internal val nullItemKey: (Any?) -> Nothing? = { _ -> null }
