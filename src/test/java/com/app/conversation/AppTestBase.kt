package com.app.conversation

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.app.conversation.base.BaseApplication
import com.app.conversation.database.AppDatabase
import com.app.conversation.login.LoginViewModel
import com.app.conversation.repo.ChatRepository
import com.app.conversation.repo.GroupRepository
import com.app.conversation.utils.UserUtil
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Runs the app as Android starts it (the manifest's BaseApplication, then what a test launches)
 * against the replacement server, started in-process before the application is created.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTestBase {
    companion object {
        lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer.start().useForApp()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.close()
        }
    }

    private val screens = mutableListOf<ActivityController<*>>()

    /** Starts a screen as Android does (created, started, resumed, shown); it is destroyed after the test. */
    fun <A : Activity> open(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()

    @After
    fun resetApp() {
        // A screen left alive would go on hearing the next test's events (EventBus) and running its
        // loops; what its onDestroy starts in the background gets a moment while Koin still runs.
        screens.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        // The app's short background work (such as the GlobalScope step after a sign-in) ends before
        // Koin stops: failing on a stopped Koin, it would reach the crash reporter, which ends the JVM.
        settle(500)
        stopKoin()
        UserUtil.clearUserToken()
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Activities a test left behind are never stopped or destroyed: the next test's application
        // starts in the background, and a fresh EventBus keeps them from answering its events.
        BaseApplication::class.java.getDeclaredField("activityInForegroundCount").apply { isAccessible = true }.setInt(null, 0)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // BaseApplication's companion keeps the repositories it injected first (on the first test's
        // database): let the next application inject its own.
        for ((name, type) in listOf("groupRepository" to GroupRepository::class.java, "chatRepository" to ChatRepository::class.java)) {
            val lazy = BaseApplication::class.java.getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
            lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.set(lazy, { KoinJavaComponent.get(type) })
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
                .set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null))
        }
    }

    /** Runs the main looper and waits (background threads go on meanwhile) until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for [ms] while background work goes on. */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** Registers a user on the server and signs in through the app's password login. */
    fun signIn(tel: String, nickname: String, password: String = "secret1"): String {
        val uid = server.createUser(tel, password, nickname)
        LoginViewModel().loginByPassword(tel, password)
        waitFor("sign-in of $tel") { BaseApplication.isLogin() }
        return uid
    }

    /** Draws [view] as it is laid out now into a PNG file. */
    fun saveScreen(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
