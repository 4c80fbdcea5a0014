/*
 * Checks that notifications follow the activity's visibility. After sign-in and the WebSocket
 * login, MainActivity is paused and stopped. A friend's chat message and then a stranger's friend
 * request must each post a notification with the expected text. Starting the activity again,
 * without resuming it, must leave none posted.
 */
package com.app.conversation.utils

import android.app.Notification
import android.app.NotificationManager
import com.app.conversation.AppTestBase
import com.app.conversation.index.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** While the app is in the background, messages and friend requests notify; coming back clears them. */
class NotificationUtilsTest : AppTestBase() {

    @Test
    fun inTheBackgroundMessagesAndFriendRequestsNotifyAndComingBackClearsThem() {
        val me = signIn("13800000501", "Me")
        val friend = server.createUser("13800000502", "secret2", "Friend")
        val stranger = server.createUser("13800000503", "secret3", "Stranger")
        val gid = server.makeFriends(friend, me)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the WebSocket login") { server.isOnline(me) }
        val shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // Reads the EXTRA_TEXT of every posted notification, fresh on each call. A chat message is
        // expected as nickname, colon and text with no space, as in Friend:are you there?
        val texts = { shown.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() } }

        main.pause().stop()
        server.say(friend, gid, "are you there?")
        waitFor("the message notification") { "Friend:are you there?" in texts() }
        server.sendFriendRequest(stranger, me, "hello from Stranger")
        waitFor("the friend request notification") { "hello from Stranger" in texts() }

        main.start()
        assertEquals(emptyList<String>(), texts())
    }
}
