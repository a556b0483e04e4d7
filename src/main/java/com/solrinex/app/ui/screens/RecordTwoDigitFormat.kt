/*
 * Zero-pads record numbers to two digits: 9 gives "09", 10 is unchanged.
 */
package com.solrinex.app.ui.screens

internal object RecordTwoDigitFormat : Function1<Int, CharSequence> {
    override fun invoke(it: Int): CharSequence {
        return it.toString().padStart(2, '0')
    }
}
