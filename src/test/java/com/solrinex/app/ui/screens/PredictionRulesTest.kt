/*
 * Checks MainViewModel.filterPredict, which returns a (kept, excluded) pair, and the range of the
 * exclude-periods setting. The draws come from a DrawsServer that each test starts itself. start
 * points the global Constants.BASE_URL at that server before it builds the view model, because
 * loadAllDraws reads its draws from that URL. Each test then varies only the exclusion switches,
 * through predict.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.Constants
import com.solrinex.app.viewmodel.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.DrawsServer

/** The rules of MainViewModel.filterPredict / getPrediction over the stand-in server's draws. */
@RunWith(RobolectricTestRunner::class)
class PredictionRulesTest {
    private lateinit var server: DrawsServer
    private lateinit var vm: MainViewModel

    @Before
    fun start() {
        server = DrawsServer.start(0)
        Constants.BASE_URL = server.baseUrl()
        vm = MainViewModel(RuntimeEnvironment.getApplication())
        // runBlocking returns only after the load finishes. The non-empty check matters because on
        // an empty draw list the later "none" assertions would pass without testing anything.
        runBlocking { vm.loadAllDraws() }
        assertTrue(vm.allDraws.value.isNotEmpty())
    }

    @After
    fun stop() = server.stop()

    /**
     * The positional order after the fixed "recent", 12 and false is all, periods, same, odd,
     * even, two fixed false flags, and manual last, so a new filterPredict parameter shifts every
     * argument here.
     */
    private fun predict(periods: Int = 1, all: Boolean = false, same: Boolean = false, odd: Boolean = false,
                        even: Boolean = false, manual: String = "") =
        vm.filterPredict("recent", 12, false, all, periods, same, odd, even, false, false, manual)

    @Test
    fun exclusionRules() {
        val latest = vm.allDraws.value[0]
        // With all=true and periods=1, every number of the newest draw, special included, must
        // appear in excluded and none in kept.
        val (kept, excluded) = predict(all = true)
        assertTrue((latest.numbers + latest.special).none { it in kept } && (latest.numbers + latest.special).all { it in excluded })
        val sameZodiac = Constants.getZodiac(latest.special)
        // The same-zodiac rule compares each kept number with the zodiac of the newest draw's
        // special number only.
        assertTrue(predict(same = true).first.none { Constants.getZodiac(it) == sameZodiac })
        // odd and even together leave nothing; every number is then reported excluded
        assertEquals(emptyList<Int>() to (1..49).toList(), predict(odd = true, even = true))
        // only whitespace-separated 1..49 count: "0", "50", "7," and "abc" are ignored
        assertEquals(predict(manual = "3").first, predict(manual = " 0 50 7, abc  3 ").first)
        // A manual "3" moves 3 out of kept and into excluded.
        assertTrue(3 !in predict(manual = "3").first && 3 in predict(manual = "3").second)
    }

    @Test
    fun excludePeriodsStayWithin1To100() {
        // Out-of-range values are clamped rather than refused: 0 becomes 1 and 250 becomes 100.
        vm.setExcludePeriods(0); assertEquals(1, vm.excludePeriods.value)
        vm.setExcludePeriods(250); assertEquals(100, vm.excludePeriods.value)
        // Starting from 100, left by the clamp above, one invocation of the decrement leaves the
        // view model at 99.
        DecrementExcludePeriods(vm, androidx.compose.runtime.mutableStateOf(vm.excludePeriods.value))(); assertEquals(99, vm.excludePeriods.value)
    }
}
