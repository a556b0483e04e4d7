/*
 * A manual run rather than an assertion test: it points the app's Constants at a local draws
 * server and chat server, opens MainActivity, and prints the texts ComposeScreen reads, again
 * after logging in when an account is given. Servers started here are stopped in finally, while a
 * server given through draws.url is left running.
 */
package com.solrinex.app.host

import com.solrinex.app.Constants
import com.solrinex.app.MainActivity
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.type
import com.solrinex.app.host.ComposeScreen.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.ChatServer
import stubs.DrawsServer

/**
 * Starts the Compose app (LotteryApp, MainActivity) under Robolectric and prints the screen's texts:
 *   mvn -B -q test -Dtest=StartComposeApp -Dsurefire.failIfNoSpecifiedTests=false
 * against a DrawsServer started on a free port, or -Ddraws.url=http://127.0.0.1:PORT; with
 * -Daccount=user -Dpassword=user123 it also logs in and prints the screen after that. The chat server
 * is a ChatServer on free ports of 127.0.0.1 (Constants.CHAT_BASE_URL / CHAT_WS_URL).
 * (Not named *Test, so `mvn test` does not run it.)
 */
@RunWith(RobolectricTestRunner::class)
class StartComposeApp {
    @Test
    fun start() {
        val url = System.getProperty("draws.url")
        // server stays null when draws.url is given, so only a server started here is stopped.
        val server = if (url.isNullOrBlank()) DrawsServer.start(0) else null
        // The !! is reached only when url was blank, which is exactly when server was started.
        Constants.BASE_URL = url?.takeIf { it.isNotBlank() } ?: server!!.baseUrl()
        // Port 0 lets the system choose a free port for each of the two.
        val chat = ChatServer.start(0, 0)
        Constants.CHAT_BASE_URL = chat.baseUrl(); Constants.CHAT_WS_URL = chat.wsUrl()
        try {
            println("Compose app against ${Constants.BASE_URL}")
            // This comes before the activity is built, so Compose can post frames even if another
            // test already ran in this JVM.
            ComposeScreen.unfreeze()
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // waitFor's false result is ignored: the screen is printed whether or not texts
            // appeared.
            waitFor(5_000) { texts().isNotEmpty() }
            show("start")
            val account = System.getProperty("account")
            if (!account.isNullOrBlank()) {
                type("账号", account)
                // With no password property set, an empty string is typed.
                type("密码", System.getProperty("password") ?: "")
                click("登录")
                waitFor(5_000) { "首页" in texts() }
                // The condition never holds, so the looper and network keep running for the full 3
                // s and the screen settles before it is printed.
                waitFor(3_000) { false }
                show("after logging in as $account")
            }
        } finally {
            server?.stop(); chat.stop()
        }
    }

    private fun show(title: String) {
        println("---- screen ($title) ----")
        texts().forEach { println(it) }
    }
}
