/*
 * Exercises the Settings tab of MainActivity end to end: theme, draw bar size, home modules,
 * alerts, the update check, re-login, admin approval and logout. setUp points Constants.BASE_URL
 * at a fresh DrawsServer and initialises AuthManager. Each test logs in first, and launch then
 * builds the activity and opens Settings. Every controller launch creates is kept in started, so
 * tearDown can finish all of them before it stops the server. Changes are checked on screen. They
 * are also checked through the managers, re-initialised from storage with init(app), or through
 * the server, to show they outlive the screen.
 */
package com.solrinex.app.ui.screens

import android.app.Application
import android.content.ContextWrapper
import android.content.Intent
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import com.solrinex.app.Constants
import com.solrinex.app.MainActivity
import com.solrinex.app.host.ComposeScreen
import com.solrinex.app.host.ComposeScreen.click
import com.solrinex.app.host.ComposeScreen.idle
import com.solrinex.app.host.ComposeScreen.texts
import com.solrinex.app.host.ComposeScreen.type
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AlertSettingsManager
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.DrawBarSizeManager
import com.solrinex.app.ui.theme.GoldPrimary
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.ModuleVisibilityManager
import com.solrinex.app.ui.theme.ThemeManager
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.DrawsServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: DrawsServer
    /**
     * Some tests launch twice, so all controllers are collected for tearDown.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        ComposeScreen.unfreeze()
        server = DrawsServer.start(0)
        Constants.BASE_URL = server.baseUrl()
        server.setLatestVersion(324, "1.9.133") // the installed one: no update dialog over the other jobs
        AuthManager.init(app)
    }

    @After
    fun tearDown() {
        started.forEach(ComposeScreen::finish)
        server.stop()
    }

    private fun login(user: String, pwd: String) = runBlocking { AuthManager.loginAuth(user, pwd) }

    /** Starts the app (MainActivity) and opens the Settings tab. */
    private fun launch(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        started += controller
        openTab("设置", "⚙️ 设置")
        return controller.get()
    }

    // the tab bar can show before the NavHost takes a tap: tap again if the tab has not opened after a while
    // (not at once: a tap on the tab already open brings back the tab left before it)
    private fun openTab(tab: String, opened: () -> Boolean) {
        // any stops at the first tap whose wait succeeds, so there are at most three taps of 4 s
        // each.
        val ok = (1..3).any { click(tab); ComposeScreen.waitFor(4_000, opened) }
        assertTrue("no tab $tab; screen: ${texts()}", ok)
    }

    private fun openTab(tab: String, text: String) = openTab(tab) { text in texts() }

    private fun waitFor(what: String, cond: () -> Boolean) = assertTrue("$what; screen: ${texts()}", ComposeScreen.waitFor(cond = cond))

    private fun waitText(label: String) = waitFor("no \"$label\"") { label in texts() }

    /**
     * Matches the first node whose texts include [label]; first throws if no such node exists.
     */
    private fun node(label: String): SemanticsNode = ComposeScreen.nodes().first { label in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    /** Clicks the switch or radio button of this label's row (the last one before it on the screen). */
    private fun clickRow(label: String) {
        val nodes = ComposeScreen.nodes()
        val at = node(label).id
        // The nodes before the label are searched for the nearest switch or radio button. This
        // throws if the label has no such control ahead of it in node order.
        nodes.subList(0, nodes.indexOfFirst { it.id == at })
            .last { it.config.getOrNull(SemanticsProperties.Role) in listOf(Role.Switch, Role.RadioButton) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun colorOf(label: String): Int {
        val results = mutableListOf<TextLayoutResult>()
        // The action fills results; the first layout's text style gives the colour the label is
        // drawn in.
        node(label).config[SemanticsActions.GetTextLayoutResult].action!!.invoke(results)
        return results[0].layoutInput.style.color.toArgb()
    }

    // ── jobs ──
    @Test
    fun themeSwitchRecoloursTheScreenAndSurvivesARestart() {
        login("user", "user123")
        launch()
        clickRow("深色模式")
        waitFor("dark title") { colorOf("⚙️ 设置") == GoldPrimary.toArgb() }
        clickRow("浅色模式")
        waitFor("light title") { colorOf("⚙️ 设置") == LightGoldPrimary.toArgb() }
        // a new process starts from the stored mode: change the one in memory only, then start again
        ThemeManager.setThemeMode("dark", object : ContextWrapper(app) {
            override fun getSharedPreferences(name: String?, mode: Int) = app.getSharedPreferences("scratch", mode)
        })
        launch()
        waitFor("light after restart") { colorOf("⚙️ 设置") == LightGoldPrimary.toArgb() }
    }

    @Test
    fun drawBarSizeSettingScalesTheDrawBar() {
        login("user", "user123")
        launch()
        // the bar's first ball: the first square node without text under the bar's header (no bar on Settings)
        val ball = {
            ComposeScreen.nodes().takeIf { texts().any { it.startsWith("第") } }
                ?.firstOrNull { it.config.getOrNull(SemanticsProperties.Text) == null && it.size.width == it.size.height && it.size.width in 10..200 }
        }
        openTab("首页") { ball() != null }
        // The width at automatic size is the baseline the manual 2.0x scale must double.
        val autoSize = ball()!!.size.width
        openTab("设置", "⚙️ 设置")
        clickRow("手动调节")
        waitText("整体大小: 1.0x")
        val slider = ComposeScreen.nodes().first { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        // Setting progress to 2f moves the slider to a 2.0 scale; idle lets the label recompose.
        slider.config[SemanticsActions.SetProgress].action!!.invoke(2f); idle()
        waitText("整体大小: 2.0x")
        openTab("首页") { ball() != null }
        waitFor("ball not doubled from $autoSize") { ball()!!.size.width == 2 * autoSize }
        DrawBarSizeManager.init(app) // as at the next start
        assertEquals("manual", DrawBarSizeManager.mode.value)
        assertEquals(2f, DrawBarSizeManager.manualScale.value, 0.01f)
    }

    @Test
    fun hidingAHomeModuleRemovesItsCard() {
        login("user", "user123")
        launch()
        click("首页模块显示")
        clickRow("老黄历六肖")
        // Waiting for another module's card shows the home list has loaded before the hidden
        // card's absence is checked.
        openTab("首页", "🎯 老黄历24码")
        assertFalse(texts().contains("📜 老黄历六肖"))
        ModuleVisibilityManager.init(app) // as at the next start
        // The card hidden above is stored under the key "liuxiao".
        assertFalse(ModuleVisibilityManager.isVisible("liuxiao"))
    }

    @Test
    fun alertSwitchesPersistAndTheEmailSwitchReachesTheServer() {
        login("user", "user123")
        launch()
        click("告警设置")
        clickRow("系统消息推送")
        clickRow("邮件告警")
        clickRow("金钱树三期平特")
        AlertSettingsManager.init(app)
        // The three switches clicked are now off after a reload from storage, while the dialog
        // switch, left alone, stays on.
        assertFalse(AlertSettingsManager.isPushEnabled())
        assertFalse(AlertSettingsManager.isEmailAlertEnabled())
        assertFalse(AlertSettingsManager.isModuleAlertEnabled("jqs_sqpt"))
        assertTrue(AlertSettingsManager.isDialogEnabled())
        waitFor("email setting on the server") {
            // the server answers a settings write with all of the user's settings
            val all = runBlocking { ApiClient.postAuthRaw("/api/auth/settings", AuthManager.token!!, JSONObject().put("key", "probe").put("value", "")) }
            all?.optJSONObject("data")?.optString("email_alert_enabled") == "false"
        }
    }

    @Test
    fun checkUpdateOffersTheNewVersionAndUpdateNowHandsItToTheInstaller() {
        // A version above the installed one makes the update dialog appear on launch.
        server.setLatestVersion(325, "1.9.134")
        login("user", "user123")
        val activity = launch()
        waitText("🆕 发现新版本 v1.9.134")
        click("立即更新")
        waitText("下载完成，安装中...")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.solrinex.app.fileprovider", intent.data!!.authority)
        val bytes = File(activity.externalCacheDir, "lottery_update.apk").readBytes()
        // The downloaded file must begin with "PK", the ZIP signature every APK carries.
        assertTrue(bytes.size > 20 && bytes[0] == 'P'.code.toByte() && bytes[1] == 'K'.code.toByte())

        // The server goes back to the installed version, so the manual check that follows finds
        // nothing newer. The up-to-date message must not show before that check.
        server.setLatestVersion(324, "1.9.133")
        click("稍后再说")
        assertFalse(texts().toString(), "✅ 当前已是最新版本" in texts())
        click("检查更新")
        waitText("✅ 当前已是最新版本")
    }

    @Test
    fun reLoginShowsAWrongPasswordThenSwitchesTheAccount() {
        login("user", "user123")
        launch()
        click("重新登录 / 修改密码")
        type("用户名", "user")
        type("密码", "nope123")
        click("登录")
        waitText("账号或密码错误")
        // A failed login keeps the previous account.
        assertEquals("user", AuthManager.username)
        // another account: its chat token, and its role's home modules
        type("用户名", "vip")
        type("密码", "vip123")
        click("登录")
        waitText("成功")
        // After the switch, the chat token equals the new session token.
        assertEquals(AuthManager.token, AuthManager.chatToken)
        click("首页模块显示")
        // The module list now includes an entry that this assertion expects for the vip account.
        waitText("老黄历四字平特")
    }

    @Test
    fun adminChangesTheRegistrationModeAndApprovesAUser() {
        login("admin", "admin123")
        launch()
        click("\uD83D\uDD11 管理员")
        // The server starts with 4 users, 1 of them pending approval.
        waitText("用户列表 (4人，待审批1人)")
        click("审批")
        waitFor("reg mode on the server") {
            // The mode change is confirmed on the server by polling /api/auth/reg-mode.
            runBlocking { ApiClient.getRaw("/api/auth/reg-mode") }.getOrNull()?.contains("approval") == true
        }
        click("通过")
        waitText("用户列表 (4人，待审批0人)")
        val res = runBlocking { ApiClient.postRaw("/api/auth/login", JSONObject().put("account", "pending").put("password", "pending123")) }
        // Once approved, the pending account can log in.
        assertTrue(res.toString(), res.optBoolean("success"))
    }

    @Test
    fun logOutReturnsToLogin() {
        login("user", "user123")
        launch()
        click("退出登录")
        waitText("六叔公")
        // The screen text appears once logout has returned to login, and AuthManager no longer
        // holds a session.
        assertFalse(AuthManager.isLoggedIn)
    }
}
