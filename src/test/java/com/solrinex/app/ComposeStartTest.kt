/*
 * Drives the whole app from MainActivity under Robolectric against a DrawsServer, and reads and
 * works the screen only through the ComposeScreen helpers. Each test gets a fresh server and
 * activity. start() points Constants.BASE_URL at the server before the activity is built, then
 * waits for the login screen. stop() finishes the activity before stopping the server.
 */
package com.solrinex.app

import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.finish
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.type
import com.solrinex.app.host.ComposeScreen.unfreeze
import com.solrinex.app.host.ComposeScreen.waitFor
import com.solrinex.app.ui.theme.AuthManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubs.DrawsServer

/** The Compose app from MainActivity against the draws stand-in server: start, log in and out, register. */
@RunWith(RobolectricTestRunner::class)
class ComposeStartTest {
    private lateinit var server: DrawsServer
    private lateinit var activity: ActivityController<MainActivity>

    @Before
    fun start() {
        unfreeze()
        server = DrawsServer.start(0)
        // Set before buildActivity, so the app built next sends its requests to this test's
        // server.
        Constants.BASE_URL = server.baseUrl()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The 保存账号密码 option marks the login screen. Passing texts() as the message shows the whole
        // screen if the wait times out.
        assertTrue(texts().toString(), waitFor { "保存账号密码" in texts() })
    }

    @After
    fun stop() {
        finish(activity)
        server.stop()
    }

    /**
     * Fills the two fields by their labels and submits the form; each caller waits for the outcome
     * itself.
     */
    private fun logIn(account: String, password: String) {
        type("账号", account)
        type("密码", password)
        click("登录")
    }

    @Test
    fun startShowsTheLoginScreen() {
        val t = texts()
        assertTrue(t.toString(), t.containsAll(listOf("六叔公", "登录", "账号", "密码", "没有账号？去注册")))
        assertFalse(t.contains("首页"))
    }

    @Test
    fun logInWithASeedUserShowsTheTabs() {
        logIn("user", "user123")
        assertTrue(texts().toString(), waitFor { texts().containsAll(listOf("首页", "统计", "筛选", "战绩", "设置")) })
        // The login screen's text must be gone as well, not just the tabs present.
        assertFalse(texts().contains("保存账号密码"))
        assertEquals("user", AuthManager.username)
    }

    @Test
    fun logOutReturnsToLoginAndLogInAgainStartsAtHome() {
        logIn("user", "user123")
        assertTrue(texts().toString(), waitFor { "设置" in texts() })
        click("设置")
        assertTrue(texts().toString(), waitFor { "退出登录" in texts() })
        click("退出登录")
        assertTrue(texts().toString(), waitFor { "保存账号密码" in texts() })
        // Logging out must clear AuthManager's state, not only switch the screen.
        assertFalse(AuthManager.isLoggedIn)
        // logging in again starts at Home, not at the tab left
        logIn("user", "user123")
        // 📊 数据总览 is content of the home tab, so this wait fails if the app reopens on the 设置 tab.
        assertTrue(texts().toString(), waitFor { "📊 数据总览" in texts() })
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        logIn("user", "nope")
        assertTrue(texts().toString(), waitFor { "账号或密码错误" in texts() })
        assertFalse(AuthManager.isLoggedIn)
    }

    @Test
    fun registerWithAnEmptyFieldIsRefused() {
        click("没有账号？去注册")
        // empty confirmation: refused on the phone, nothing is sent
        type("用户名", "newbie")
        type("密码", "secret1")
        click("注册")
        assertTrue(texts().toString(), waitFor { "两次输入的密码不一致" in texts() })
        // empty user name: refused by the server, the form stays
        type("用户名", "")
        type("确认密码", "secret1")
        click("注册")
        assertTrue(texts().toString(), waitFor { "用户名需2-20个字符" in texts() })
        // The 已有账号？去登录 link is still shown, so the register form stayed up after the server's
        // refusal.
        assertTrue(texts().contains("已有账号？去登录"))
    }
}
