/*
 * Collects every Compose root by walking each window's view tree, then flattens their semantics
 * trees so tests can read texts and fire click or set-text actions without touch events. Every
 * action ends with idle(), which runs the main looper for 50 ms so the recomposition it causes is
 * visible to the next texts() call. waitFor alternates that looper run with real sleeps, because
 * network replies arrive on other threads. unfreeze() and finish() are the two calls that bracket
 * a test.
 */
package com.solrinex.app.host

import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Reads and drives the Compose screens of every open window (activity and dialogs) under Robolectric,
 * through the semantics tree: texts(), click("登录"), type("账号", "user"), waitFor { "首页" in texts() }.
 * Compose keeps its main dispatcher (and the Choreographer) of the first test that ran in the JVM; a post or
 * frame still pending when a test ends is dropped with the looper's queue and would freeze the screens of
 * every later test. So start each test with unfreeze() and end it with finish(controller).
 */
object ComposeScreen {
    /** The Compose roots of all windows (WindowManagerGlobal's views, so dialogs are included). */
    fun roots(): List<RootForTest> {
        // WindowManagerGlobal is not public API, so it is reached by reflection; its mViews list
        // holds the root view of every added window.
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val global = wmg.getMethod("getInstance").invoke(null)
        val field = wmg.getDeclaredField("mViews").apply { isAccessible = true }
        // toList() takes a copy, so a window added or removed during the walk does not change the
        // list being iterated.
        @Suppress("UNCHECKED_CAST")
        val views = (field.get(global) as List<View>).toList()
        val out = mutableListOf<RootForTest>()
        fun walk(v: View) {
            // The walk goes on below a root, so every root at any depth is collected.
            if (v is RootForTest) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        views.forEach { walk(it) }
        return out
    }

    /** Merged semantics nodes (a button or text field with its label texts) of all windows. */
    fun nodes(): List<SemanticsNode> = roots().flatMap { root ->
        val all = mutableListOf<SemanticsNode>()
        // Depth-first, parent before children: click and type match the first node in this order.
        // The merged root is used so a button node carries the texts of its label.
        fun walk(n: SemanticsNode) { all.add(n); n.children.forEach { walk(it) } }
        walk(root.semanticsOwner.rootSemanticsNode)
        all
    }

    /**
     * A node without a Text property gives an empty list rather than null, so callers can test
     * membership directly.
     */
    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text) ?: emptyList<AnnotatedString>()).map { it.text }

    /** The visible texts, in tree order (text field contents included). */
    fun texts(): List<String> = roots().flatMap { root ->
        val all = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            all.addAll(n.texts())
            // A text field's content is kept in EditableText, not Text, so it is read separately;
            // an empty field adds nothing here.
            n.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }?.let { all.add(it) }
            n.children.forEach { walk(it) }
        }
        // The unmerged tree holds each text on the node that declares it, so each text is listed
        // once.
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        all
    }.filter { it.isNotBlank() }

    /** Clicks the clickable node whose texts include [text] exactly. */
    fun click(text: String) {
        // Both the OnClick action and an exact text match are needed; on a miss, the error lists
        // what the screen shows.
        val node = nodes().firstOrNull { it.config.contains(SemanticsActions.OnClick) && text in it.texts() }
            ?: throw AssertionError("no clickable \"$text\" in ${texts()}")
        // The action's lambda is called directly, so the node's position and layout play no part.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Replaces the content of the text field labelled [label]. */
    fun type(label: String, value: String) {
        val node = nodes().firstOrNull { it.config.contains(SemanticsActions.SetText) && label in it.texts() }
            ?: throw AssertionError("no text field \"$label\" in ${texts()}")
        // SetText takes an AnnotatedString, so the plain value is wrapped.
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** Clears the posts and the frame that an earlier test left scheduled on Compose's main dispatcher (see above). */
    fun unfreeze() {
        // AndroidUiDispatcher.Main is created once per process; its interceptor is the dispatcher
        // whose flags outlive a test.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        // While either flag is true, the dispatcher believes a trampoline or frame callback is
        // already posted and posts none; cleared, it posts again on its next dispatch.
        for (f in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
            AndroidUiDispatcher::class.java.getDeclaredField(f).apply { isAccessible = true }.setBoolean(ui, false)
        // The Choreographer's own flag likewise blocks any new frame request until a frame runs.
        Choreographer::class.java.getDeclaredField("mFrameScheduled").apply { isAccessible = true }.setBoolean(ui.choreographer, false)
        // An empty task makes the dispatcher post a fresh trampoline on this test's looper,
        // restarting its loop.
        ui.dispatch(EmptyCoroutineContext, Runnable {})
    }

    /** Destroys the activity and runs what is left on the main looper (see above). */
    fun finish(controller: ActivityController<*>) {
        // Destroying the activity first disposes its compositions; the clean-up they post is then
        // run here, before the queue is dropped.
        controller.pause().stop().destroy()
        // idle() runs what is due now; the 50 ms idle after it also runs posts delayed up to that
        // span.
        shadowOf(Looper.getMainLooper()).idle()
        idle()
    }

    /** Runs the main looper (frames, coroutines) for a moment. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Lets the app work (the network runs on other threads) until [cond] holds; false after [ms]. */
    fun waitFor(ms: Long = 10_000, cond: () -> Boolean): Boolean {
        // The deadline uses real time, because each idle() moves only the looper's clock; with ms
        // = 10_000, the loop runs for about ten real seconds whatever looper time passes.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            // The condition is checked only after a looper run, and the method returns as soon as
            // it holds.
            if (cond()) return true
            // The sleep gives background threads real time to deliver their results.
            Thread.sleep(20)
        }
        return false
    }
}
