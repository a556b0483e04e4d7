package com.solrinex.app.host

import androidx.compose.ui.platform.AndroidUiDispatcher
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import kotlin.coroutines.ContinuationInterceptor

/**
 * Robolectric clears the main looper after each test. When that drops the message Compose's main
 * dispatcher (one per sandbox) had posted, the dispatcher believes a dispatch is still scheduled and
 * never posts again, which freezes every later Compose test. Before each test this clears its two
 * "scheduled" flags, so the next dispatch posts again and runs what is queued.
 * Registered in src/test/resources/META-INF/services.
 */
class ComposeDispatcherReset : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val main = AndroidUiDispatcher::class.java.getDeclaredField("Main\$delegate").apply { isAccessible = true }
        if (!(main.get(null) as Lazy<*>).isInitialized()) return
        val d = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (name in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
            AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(d, false)
        }
    }
}
