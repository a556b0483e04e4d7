/*
 * Checks two pieces of app logic under Robolectric: the theme mode survives being stored and read
 * back, and numbers map to zodiac signs by a lunar year.
 */
package com.solrinex.app

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.solrinex.app.ui.theme.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeAndRulesTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    @Test
    fun themeModeIsStoredAndReadBack() {
        assertTrue(app is LotteryApp)
        ThemeManager.setThemeMode("dark", app)
        // init runs after the write, so the mode checked is the one it read back.
        ThemeManager.init(app)
        assertEquals("dark", ThemeManager.themeMode.value)
    }

    @Test
    fun zodiacOfNumberStepsBackwardFromTheYearSign() {
        // lunar year 2025 (蛇): 1 and 13 are 蛇, 2 is 龙, 12 is 马
        assertEquals("蛇", Constants.getZodiacForNumber(1, 2025))
        // 13 is 12 numbers after 1, so it wraps round to the same sign.
        assertEquals("蛇", Constants.getZodiacForNumber(13, 2025))
        assertEquals("龙", Constants.getZodiacForNumber(2, 2025))
        assertEquals("马", Constants.getZodiacForNumber(12, 2025))
    }
}
