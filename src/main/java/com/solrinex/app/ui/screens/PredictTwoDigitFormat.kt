/*
 * Zero-pads each prediction number to two digits, so 5 becomes "05".
 */
package com.solrinex.app.ui.screens

internal object PredictTwoDigitFormat : Function1<Int, CharSequence> {
    override fun invoke(it: Int): CharSequence {
        return it.toString().padStart(2, '0')
    }
}
