/*
 * Checks the main screen's message tab. A guest sees a default conversation with three unread
 * messages, and tapping the me tab sends the guest to login. A signed-in user sees private chats
 * arrive from the server's backlog and from live messages, with the tab badge counting the unread
 * ones. rowTexts reads one text view from each laid-out row in order, and badge reads the count
 * held by a tab button's helper.
 */
package com.app.conversation.index

import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.AppTestBase
import com.app.conversation.R
import com.app.conversation.login.LoginActivity
import com.app.conversation.view.BadgeRadioButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTestBase() {

    private fun rowTexts(activity: MainActivity, id: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.group_list) ?: return emptyList()
        // Rows without that view are skipped, and the result follows the order of the laid-out
        // children, which the ordering test relies on.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    private fun badge(activity: MainActivity, id: Int) = activity.findViewById<BadgeRadioButton>(id)!!.helper.num

    @Test
    fun guestSeesTheDefaultConversationAndMeOpensLogin() {
        val activity = open(MainActivity::class.java)
        waitFor("the default conversation") { rowTexts(activity, R.id.text_group_name).contains("鱼游八方") }
        waitFor("its three unread messages on the badge") { badge(activity, R.id.radio_message) == 3 }

        // The me tab gets a synthetic ACTION_UP touch at the origin. With no one signed in, the
        // assertion expects a start of the login screen.
        activity.findViewById<android.widget.RadioButton>(R.id.radio_mine)!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun signedInAMessageFromAFriendShowsInTheListWithItsUnreadCount() {
        val me = signIn("13800000001", "Me")
        val friend = server.createUser("13800000002", "secret2", "Friend")
        val gid = server.makeFriends(friend, me)
        val activity = open(MainActivity::class.java)
        waitFor("the WebSocket login") { server.isOnline(me) }
        waitFor("the private chat from the backlog sync") { rowTexts(activity, R.id.text_group_name).contains("Friend") }
        // The badge is read only after the backlog has loaded, so the check below counts just the
        // live message: if the backlog left 2 unread, the badge must reach 3.
        val unreadBefore = badge(activity, R.id.radio_message)

        server.say(friend, gid, "hello there")
        waitFor("the message in the conversation list") { rowTexts(activity, R.id.text_msg).contains("Friend:hello there") }
        waitFor("the unread badge") { badge(activity, R.id.radio_message) == unreadBefore + 1 }
    }

    @Test
    fun conversationsFromTheBacklogSyncAreListedNewestFirst() {
        val me = signIn("13800000003", "Me")
        val ann = server.createUser("13800000004", "secret2", "Ann")
        val bob = server.createUser("13800000005", "secret2", "Bob")
        val withAnn = server.makeFriends(ann, me)
        val withBob = server.makeFriends(bob, me)
        server.say(ann, withAnn, "lunch at noon?")
        server.say(ann, withAnn, "the usual place")
        // Bob writes last, so his chat is the newest and must come first even though Ann sent more
        // messages.
        server.say(bob, withBob, "parcel arrived")
        val activity = open(MainActivity::class.java)
        waitFor("both private chats") { rowTexts(activity, R.id.text_group_name).containsAll(listOf("Ann", "Bob")) }
        // Filtering keeps just these two names, so other rows such as the default conversation
        // don't affect the comparison.
        assertEquals(listOf("Bob", "Ann"), rowTexts(activity, R.id.text_group_name).filter { it == "Ann" || it == "Bob" })
    }
}
