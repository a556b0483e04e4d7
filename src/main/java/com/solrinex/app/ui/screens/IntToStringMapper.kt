/*
 * Reusable (Int) -> CharSequence giving a number's decimal text, e.g. 7 becomes "7".
 */
package com.solrinex.app.ui.screens

private object IntToStringMapper: (Int) -> CharSequence {
    override fun invoke(it: Int): CharSequence = it.toString()
}
