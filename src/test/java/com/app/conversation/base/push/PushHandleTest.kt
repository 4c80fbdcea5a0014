/*
 * Drives the push-opening path from its two entry points and checks the screens each one starts.
 * The first entry point is a view intent carrying a push URI into HWPushActivity. The second is
 * notification extras passed to JgPushReceiver.onNotifyMessageOpened. The JSON payload travels in
 * pmix: URI-encoded in the first path, and as a JSON string inside the extras in the second. Each
 * case reads the started intents back from Robolectric's shadow, newest first. It then builds the
 * last screen to see that the intent alone is enough for it to load.
 */
package com.app.conversation.base.push

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.navigation.findNavController
import cn.jpush.android.api.NotificationMessage
import com.app.conversation.AppTestBase
import com.app.conversation.R
import com.app.conversation.index.ChatActivity
import com.app.conversation.index.MainActivity
import com.app.conversation.index.UserPageActivity
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push that is opened shows the screen it names (PushHandle), from Huawei's activity or JPush's receiver. */
class PushHandleTest : AppTestBase() {

    @Test
    fun aPushNamingAConversationOpensIt() {
        val me = signIn("13800000301", "Me")
        val gid = server.createGroup(me, "Weekend hikes", 0)
        // Encoding keeps the JSON's braces and quotes inside one query parameter value, so action
        // and pmix parse as separate parameters.
        val pmix = Uri.encode("""{"gid":"$gid"}""")
        val data = Uri.parse("conversation://push?action=dialog_detail&pmix=$pmix")
        // setup() runs create, start and resume, so the activity has handled its intent before the
        // assertions below.
        val push = Robolectric.buildActivity(HWPushActivity::class.java, Intent(Intent.ACTION_VIEW, data)).setup().get()

        // The push activity does not stay on screen: by the time setup returns it has started its
        // screens and is finishing.
        assertTrue(push.isFinishing)
        // The shown screen is started last, over the main screen (Robolectric hands back the latest first).
        val chat = shadowOf(push).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals(MainActivity::class.java.name, shadowOf(push).nextStartedActivity.component?.className)
        // ChatActivity is built from the captured intent only, so the group's title must come from
        // what that intent carries plus the server.
        val screen = Robolectric.buildActivity(ChatActivity::class.java, chat).setup().get()
        waitFor("the conversation's title") { screen.findViewById<TextView>(R.id.text_title)!!.text.toString() == "Weekend hikes" }
    }

    /** Opens a JPush notification with these extras; returns the screens started, the shown one last. */
    private fun open(action: String, pmix: String): List<Intent> {
        val app = RuntimeEnvironment.getApplication()
        // Drains intents left by earlier starts, so the list built below holds only what this one
        // open started.
        while (shadowOf(app).nextStartedActivity != null) continue
        // JsonPrimitive writes pmix as a quoted, escaped JSON string rather than a nested object,
        // e.g. "pmix":"{\"cuid\":\"\"}".
        val extras = """{"action":"$action","pmix":${JsonPrimitive(pmix)}}"""
        JgPushReceiver().onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = extras })
        // generateSequence stops at the first null; reversing turns the newest-first order into
        // start order, so the screen shown ends the list.
        return generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
    }

    @Test
    fun anOpenedFriendNoticeShowsTheNewFriendsOrTheUserWhoAsked() {
        signIn("13800000302", "Me")
        // Empty cuid and puid with status 0 start exactly one screen, the main screen; single()
        // fails if more were started.
        val contacts = open("friend_notice", """{"cuid":"","puid":"","status":0}""").single()
        val main = Robolectric.buildActivity(MainActivity::class.java, contacts).setup().get()
        waitFor("the contacts tab") { main.findViewById<RadioButton>(R.id.radio_contacts)!!.isChecked }
        assertEquals(R.id.contactsListFragment, main.findViewById<View>(R.id.nav_host)!!.findNavController().currentDestination?.id)

        // With both ids set and status 1, the main screen is started first and then the page of
        // the user who asked.
        val screens = open("friend_notice", """{"cuid":"u7","puid":"u8","status":1}""").map { it.component?.className }
        assertEquals(listOf(MainActivity::class.java.name, UserPageActivity::class.java.name), screens)
        // An unknown action, or a pmix that is not JSON, starts nothing; the receiver must return
        // without throwing for the test to reach this check.
        assertEquals(emptyList<Intent>(), open("unknown", "{}"))
        assertEquals(emptyList<Intent>(), open("dialog_detail", "not json"))
    }
}
