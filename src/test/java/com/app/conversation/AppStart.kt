package com.app.conversation

import com.app.conversation.index.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

/**
 * The start command (README): the replacement server, then the app as Android starts it
 * (BaseApplication, then the launcher MainActivity) under Robolectric, against that server; the
 * first screen is saved to target/screen.png. With -Dapp.start.user=PHONE it signs that user up on
 * the server and in first.
 */
class AppStart : AppTestBase() {
    @Test
    fun start() {
        System.getProperty("app.start.user")?.let { signIn(it, "User $it") }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(3_000)
        val screen = File("target/screen.png")
        saveScreen(activity.window.decorView, screen)
        println("Saved the first screen to ${screen.absolutePath}")
    }
}
