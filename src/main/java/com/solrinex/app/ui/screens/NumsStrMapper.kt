/*
 * Maps an index in a JSON array to that element's integer as a decimal string; getInt throws on a
 * non-numeric element.
 */
package com.solrinex.app.ui.screens

import org.json.JSONArray

class NumsStrMapper(private val nums: JSONArray) : (Int) -> CharSequence {
    override fun invoke(index: Int): CharSequence {
        return nums.getInt(index).toString()
    }
}
