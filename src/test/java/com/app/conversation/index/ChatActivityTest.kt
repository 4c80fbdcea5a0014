/*
 * Exercises the chat screen end to end against the test server. It covers sending and receiving a
 * text over the WebSocket, the first screen of history, paging back with a pull gesture, and a
 * pull after a failed first load. It also covers how MessageAdapter rebinds a reused row. Screens
 * are reached either through MainActivity's conversation list or straight from ChatActivity.intent
 * with a group id. The pull cases drive the main looper and the shadow clock by hand, because the
 * pull layout's animation reposts itself and makes no progress while the clock stands still.
 */
package com.app.conversation.index

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.AppTestBase
import com.app.conversation.R
import com.app.conversation.adapter.MessageAdapter
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.Content
import com.app.conversation.bean.MessageBean
import `in`.srain.cube.views.ptr.PtrFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

class ChatActivityTest : AppTestBase() {

    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.group_list)!!

    /**
     * Searches only the attached children, so a conversation scrolled out of view gives null, and
     * the wait keeps polling.
     */
    private fun row(activity: MainActivity, name: String) = list(activity).let { l ->
        (0 until l.childCount).map { l.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_group_name)?.text?.toString() == name }
    }

    /**
     * The adapter's data is the list the rows are bound from, so it already holds a sent message
     * before the server acknowledges it.
     */
    private fun messages(chat: ChatActivity) =
        chat.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().first().adapter.getData()

    /** Opens MainActivity, waits for the conversation named [name] and opens it from the list. */
    private fun openFromList(name: String): ChatActivity {
        val main = open(MainActivity::class.java)
        waitFor("$name in the conversation list") { row(main, name) != null }
        // The click goes to the row's layout_root, which starts ChatActivity as a new screen; the
        // next two lines capture and check that intent.
        row(main, name)!!.findViewById<View>(R.id.layout_root)!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component?.className)
        return open(ChatActivity::class.java, intent)
    }

    @Test
    fun twoUsersExchangeATextAndTheSenderSeesItAcknowledged() {
        val me = signIn("13900000001", "Me")
        val friend = server.createUser("13900000002", "secret2", "Friend")
        val gid = server.makeFriends(friend, me)
        val chat = openFromList("Friend")
        // The socket must be logged in before sending, so the text goes out over a connection the
        // server already knows.
        waitFor("the WebSocket login") { server.isOnline(me) }

        chat.findViewById<EditText>(R.id.edit_content)!!.apply {
            setText("hello friend")
            // IME_ACTION_SEND is the keyboard's send key; handling it appends the message to the
            // list at once.
            onEditorAction(EditorInfo.IME_ACTION_SEND)
        }
        val sent = messages(chat).last()
        assertEquals("hello friend", sent.data?.text)
        // The message starts in SENDING. The ack changes the status of this same object to
        // RECEIVED, which is why the wait can poll the sent object directly.
        assertEquals(MessageBean.SENDING, sent.status)
        waitFor("the ack") { sent.status == MessageBean.RECEIVED }
        assertTrue(server.messageContents(gid).last().contains("hello friend"))
        // The ack also gives the message its server id.
        assertTrue(sent.id.isNotEmpty())

        server.say(friend, gid, "hello back")
        // The reply must arrive with the friend's user id, not only with the right text.
        waitFor("the reply in the chat") { messages(chat).any { it.data?.text == "hello back" && it.userId == friend } }
    }

    @Test
    fun aViewerOfAnOpenConversationSeesItsHistoryOnceAfterSpeaking() {
        val owner = server.createUser("13900000005", "secret5", "Owner")
        val gid = server.createGroup(owner, "Open club", 0)
        server.say(owner, gid, "welcome")
        // This user signs in only after the history exists and is never made a member of the
        // group.
        val me = signIn("13900000006", "Me")
        val chat = open(ChatActivity::class.java, ChatActivity.intent(RuntimeEnvironment.getApplication(), gid))
        waitFor("the first screen") { messages(chat).any { it.data?.text == "welcome" } }
        waitFor("the WebSocket login") { server.isOnline(me) }
        chat.findViewById<EditText>(R.id.edit_content)!!.apply {
            setText("just looking")
            onEditorAction(EditorInfo.IME_ACTION_SEND)
        }
        val sent = messages(chat).last()
        waitFor("the ack") { sent.status == MessageBean.RECEIVED }
        // Waits past the ack, so a second load of history triggered by the send would have landed
        // by now. welcome must appear once, before the sent line.
        settle(1500)
        assertEquals(listOf("welcome", "just looking"), messages(chat).mapNotNull { it.data?.text?.takeIf { t -> t in setOf("welcome", "just looking") } })
    }

    @Test
    fun historyPagesBackPastTheFirstScreen() {
        val owner = server.createUser("13900000003", "secret3", "Owner")
        val gid = server.createGroup(owner, "Book club", 0)
        (1..30).forEach { server.say(owner, gid, "line $it") }
        val me = signIn("13900000004", "Me")
        // setMembership puts this user in the group before the screen opens.
        server.setMembership(gid, me, 2)
        val chat = open(ChatActivity::class.java, ChatActivity.intent(RuntimeEnvironment.getApplication(), gid))
        waitFor("the first screen") { messages(chat).isNotEmpty() }
        settle(500)
        val texts = { messages(chat).mapNotNull { it.data?.text?.takeIf { t -> t.startsWith("line ") } } }
        assertEquals((11..30).map { "line $it" }, texts())

        // Scrolled to the top, a pull fetches the page before it (from the database, then the server).
        val list = chat.findViewById<RecyclerView>(R.id.list_message)!!
        // The pull only engages with the list at its top, so the list is scrolled there first and
        // given time to lay out.
        list.scrollToPosition(0)
        settle(200)
        val ptr = chat.findViewById<View>(R.id.ptr_layout)!!
        val t = SystemClock.uptimeMillis()
        // A drag down from y=20 in ten moves of 40 px, about 16 ms apart, then a release at y=420:
        // 400 px of pull.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 20f, 0))
        (1..10).forEach { ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + it * 16, MotionEvent.ACTION_MOVE, 100f, 20f + it * 40, 0)) }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100f, 420f, 0))
        // The pull layout animates by posting itself again at once: the clock moves on between its steps.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        // Each turn advances the shadow clock 5 ms and runs up to 50 queued tasks, so each
        // animation step sees time pass. The loop ends once more than 20 lines show.
        while (texts().size <= 20) {
            assertTrue("timed out waiting for the earlier page", System.currentTimeMillis() < end)
            ShadowSystemClock.advanceBy(Duration.ofMillis(5))
            repeat(50) { if (!looper.isIdle) looper.runOneTask() }
            // A short real sleep lets work on other threads progress between turns; the ten-second
            // limit above bounds the loop in real time.
            Thread.sleep(2)
        }
        assertEquals((1..30).map { "line $it" }, texts())
    }

    @Test
    fun aPullAfterAFailedFirstPageEnds() {
        val owner = server.createUser("13900000007", "secret7", "Owner")
        val gid = server.createGroup(owner, "Quiet club", 0)
        signIn("13900000008", "Me")
        val pages = server.handled("im/groups/msg")
        // The first-page request is answered once with HTTP 500.
        server.failNext("im/groups/msg", 500)
        val chat = open(ChatActivity::class.java, ChatActivity.intent(RuntimeEnvironment.getApplication(), gid))
        // handled counts the requests to the path; a count above the one taken before opening
        // shows the first page was asked for.
        waitFor("the failed first page") { server.handled("im/groups/msg") > pages }
        settle(300)
        assertTrue(messages(chat).isEmpty())
        // No animation: the pull layout's scrolls repost themselves while the test's clock stands.
        val ptr = chat.findViewById<PtrFrameLayout>(R.id.ptr_layout)!!.apply { setDurationToClose(0); setDurationToCloseHeader(0) }
        // autoRefresh(true, 0) starts a refresh at once, with no pull gesture and no delay.
        ptr.autoRefresh(true, 0)
        assertTrue(ptr.isRefreshing)
        // The refresh must end rather than hang, and this time it brings the page the first load
        // lost.
        waitFor("the pull to end") { !ptr.isRefreshing }
        assertTrue(messages(chat).isNotEmpty())
    }

    @Test
    fun aRowReusedForATextDropsTheMediaClick() {
        val adapter = MessageAdapter(arrayListOf())
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        for (user in listOf(BaseApplication.userId, "someone else")) {
            // The two messages share the user and the group and differ only in ctype: the image
            // first, the text second.
            fun msg(ctype: Int) = MessageBean("m$ctype", user, ctype, "Ann", "g", 1L, null).also { it.data = Content("hi", null) }
            adapter.setNewData(mutableListOf(msg(MessageBean.IMAGE_MESSAGE), msg(MessageBean.TEXT_MESSAGE)))
            // One holder of the first item's view type is bound twice, as a RecyclerView does when
            // it reuses a row, once for each side of the conversation.
            val row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
            adapter.onBindViewHolder(row, 0)
            assertTrue(row.itemView.hasOnClickListeners())
            adapter.onBindViewHolder(row, 1)
            // The user is the message, so a failure shows which side kept the media listener.
            assertFalse(user, row.itemView.hasOnClickListeners())
        }
    }
}
