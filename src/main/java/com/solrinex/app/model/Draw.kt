/*
 * Holds one draw's regular numbers and its separate special number.
 */
package com.solrinex.app.model

data class Draw(
    val issue: Int,
    val date: String?,
    val numbers: List<Int>,
    val special: Int = 0,
    val zodiac: String? = null
) {
    /**
     * Special is appended last: [3, 8] with special 12 gives ["3", "8", "12"].
     */
    fun getAllNumbers(): List<String> = numbers.map { it.toString() } + special.toString()
    fun getSpecialStr(): String = special.toString()
    fun getNumbersStr(): String = numbers.joinToString(" ")
    fun getSpecialInt(): Int = special
}
