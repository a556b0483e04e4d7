/*
 * Left-pads numbers to two digits: 7 gives "07", 123 stays "123".
 */
package com.solrinex.app.ui.screens

internal object DialogTwoDigitFormat : Function1<Int, CharSequence> {
    override fun invoke(it: Int): CharSequence {
        return it.toString().padStart(2, '0')
    }
}
