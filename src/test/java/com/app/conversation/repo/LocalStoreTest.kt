/*
 * Checks the Room store through the repositories Koin supplies: seeding the default chat, the
 * conversation list order and unread counts, paged message history, read and failed states, and
 * contact replacement. Calls that suspend run on the IO dispatcher through io. conversationList
 * reads the first paging page again whenever its source was invalidated, and valueWhen observes
 * LiveData while pumping the main looper. Except for the default chat "0", each test uses random
 * UUID ids, so rows that other tests leave behind never match its filters.
 */
package com.app.conversation.repo

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.PagingSource
import com.app.conversation.AppTestBase
import com.app.conversation.bean.ContactBean
import com.app.conversation.bean.Content
import com.app.conversation.bean.GroupBean
import com.app.conversation.bean.GroupWithLastMsg
import com.app.conversation.bean.MessageBean
import com.app.conversation.bean.msg
import com.app.conversation.database.ContactDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The Room store under Robolectric's SQLite, reached through the repositories that the app's own
 * Koin module builds at start (as a guest: no token is stored).
 */
class LocalStoreTest : AppTestBase() {

    /**
     * Each getter asks Koin again, so the instance is whatever the app's module provides for the
     * current test.
     */
    private val groups: GroupRepository get() = KoinJavaComponent.get(GroupRepository::class.java)
    private val chats: ChatRepository get() = KoinJavaComponent.get(ChatRepository::class.java)
    private val contacts: ContactsRepository get() = KoinJavaComponent.get(ContactsRepository::class.java)

    /** Database work runs off the main thread, as the app runs it. */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Room's late notice of an earlier write can invalidate a source while it loads (an empty page): load again then. */
    private fun conversationList(): List<GroupWithLastMsg> = io {
        var list: List<GroupWithLastMsg>? = null
        while (list == null) {
            // A new source on every pass, because a paging source that has been invalidated is
            // never loaded again.
            val source = groups.groups.asPagingSourceFactory(Dispatchers.IO)()
            // Refresh with no key loads the first page, up to 50 rows, without placeholders.
            val page = source.load(PagingSource.LoadParams.Refresh(null, 50, false))
            if (!source.invalid) list = (page as PagingSource.LoadResult.Page).data
        }
        list
    }

    /**
     * Returns the last value seen. That may fail wanted if 5 s pass first, and it is null if
     * nothing arrived, so the caller's assertion fails.
     */
    private fun <T> LiveData<T>.valueWhen(wanted: (T) -> Boolean): T? {
        var last: T? = null
        val observer = Observer<T> { last = it }
        observeForever(observer)
        try {
            val end = System.currentTimeMillis() + 5000
            while ((last == null || !wanted(last!!)) && System.currentTimeMillis() < end) {
                // LiveData delivers to observers on the main looper, which runs only when it is
                // idled.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        } finally {
            removeObserver(observer)
        }
        return last
    }

    /**
     * Every message comes from "u-other" with two target names, and its read status is left at its
     * default, which the checks below expect to be 0.
     */
    private fun message(gid: String, id: String, time: Long, text: String) =
        MessageBean(id, "u-other", MessageBean.TEXT_MESSAGE, "other", gid, time, null).also {
            it.data = Content(text, null, target_unames = mutableListOf("ann", "bob"))
        }

    @Test
    fun defaultChatIsSeededAndListedWithItsLastMessageAndUnreadCount() {
        io {
            // As after a sign-out: everything wiped, then the defaults seeded again (the start
            // seeds them too, so seeding twice must add nothing).
            groups.removeAll()
            // Everything is wiped, and the defaults are then seeded twice. The counts below would
            // show any duplicate rows.
            chats.deleteAll()
            groups.initDefaultGroup()
            chats.initDefaultChat()
            groups.initDefaultGroup()
            chats.initDefaultChat()
        }

        // A time of 0 asks for the newest page. Here that is the three seeded messages, oldest
        // first.
        val history = io { chats.getMessages("0", 0L, true) }
        assertEquals(listOf("local1", "local2", "local3"), history.map { it.id })
        assertTrue(history.zipWithNext().all { (a, b) -> a.createdTime < b.createdTime })

        val item = conversationList().single { it.groupBean.gid == "0" }
        assertEquals("鱼游八方", item.groupBean.gname)
        // All three seeded messages start unread.
        assertEquals(3, item.groupBean.unReadNum)
        assertEquals("local3", item.msg()?.id)
        assertEquals("如果你添加了好友，那么你可以与好友们建立公开会话，任何人都可以查看你们的聊天记录", item.msg()?.data?.text)
        assertEquals(3, io { groups.getGroupUnReadCount("0") })
        // The total across all conversations, watched through LiveData until it settles at 3.
        assertEquals(3, groups.getUnReadCount().valueWhen { it == 3 })

        io { chats.setMessagesRead("0") }
        assertEquals(0, conversationList().single { it.groupBean.gid == "0" }.groupBean.unReadNum)
        assertEquals(0, groups.getUnReadCount().valueWhen { it == 0 })

        // A removed (hidden) conversation leaves the list; seeding shows the default one again.
        io { groups.hideGroup("0") }
        assertTrue(conversationList().none { it.groupBean.gid == "0" })
        // Hiding keeps the row: the group is still local, and only the list leaves it out.
        assertTrue(io { groups.isLocalGroup("0") })
        io { groups.initDefaultGroup() }
        assertTrue(conversationList().any { it.groupBean.gid == "0" })
    }

    @Test
    fun conversationsAreListedByLatestMessageAndUnreadMessagesCount() {
        // 100 s in the future, so these two conversations sort ahead of anything already stored.
        val now = System.currentTimeMillis() + 100_000
        val older = "g-" + UUID.randomUUID()
        val newer = "g-" + UUID.randomUUID()
        io {
            groups.insertGroup(GroupBean(older, "older", 1, now, "", now + 1, null, null),
                GroupBean(newer, "newer", 1, now, "", now + 2, null, null))
            chats.insertMessages(message(older, "$older-1", now, "hi"), message(newer, "$newer-1", now, "a"),
                message(newer, "$newer-2", now + 5, "b"))
        }
        val list = conversationList()
        val mine = list.filter { it.groupBean.gid == older || it.groupBean.gid == newer }
        assertEquals(listOf(newer, older), mine.map { it.groupBean.gid })
        // Two messages were stored for newer and one for older, all unread.
        assertEquals(listOf(2, 1), mine.map { it.groupBean.unReadNum })
        assertEquals("b", mine[0].msg()?.data?.text)
        assertTrue(list.indexOfFirst { it.groupBean.gid == newer } < list.indexOfFirst { it.groupBean.gid == older })

        io { groups.deleteGroup(older) }
        assertNull(io { groups.getGroup(older) })
        assertFalse(conversationList().any { it.groupBean.gid == older })
    }

    @Test
    fun messageIsSavedAndReadBackByGidInTimeOrderAndMarkedRead() {
        val gid = "g-" + UUID.randomUUID()
        val base = 1_600_000_000_000L
        // 40 messages stored out of order: two full screens of 20, so neither page asks the server.
        val stored = (0 until 40).map { message(gid, "$gid-$it", base + it * 1000L, "m$it") }.shuffled()
        io {
            groups.insertGroup(GroupBean(gid, "chat", 1, base, "", base, null, null))
            chats.insertMessages(*stored.toTypedArray())
        }

        // The newest 20 come back oldest first: m20 to m39.
        val latest = io { chats.getMessages(gid, 0L, true) }
        assertEquals((20 until 40).map { "m$it" }, latest.map { it.data?.text })
        val first = latest.first()
        assertEquals(gid, first.gid)
        assertEquals(mutableListOf("ann", "bob"), first.data?.target_unames)
        assertEquals(0, first.readStatus)

        // Passing the first message's time returns the 20 before it, m0 to m19.
        val older = io { chats.getMessages(gid, first.createdTime, true) }
        assertEquals((0 until 20).map { "m$it" }, older.map { it.data?.text })

        assertEquals(40, io { groups.getGroupUnReadCount(gid) })
        io { chats.setMessagesRead(gid) }
        assertEquals(0, io { groups.getGroupUnReadCount(gid) })
        // Marking read sets readStatus to 1 on every stored message of the group.
        assertTrue(io { chats.getMessages(gid, 0L, true) }.all { it.readStatus == 1 })

        // A message kept under its fake id is found by it.
        val pending = message(gid, "$gid-pending", base + 99_000, "pending").also { it.fake_id = "fake-$gid" }
        io { chats.insertMessages(pending) }
        assertEquals("pending", io { chats.getMessageByFakeId("fake-$gid") }?.data?.text)

        // Once the messages are deleted the group has none left to count as unread.
        io { chats.deleteMessages(gid) }
        assertEquals(0, io { groups.getGroupUnReadCount(gid) })
    }

    @Test
    fun aFailedSendIsRecordedOnTheStoredMessage() {
        val gid = "g-" + UUID.randomUUID()
        val pending = message(gid, "$gid-1", 1_600_000_000_000L, "pending").also { it.fake_id = "fake-$gid"; it.status = MessageBean.SENDING }
        // The message is found by its fake id and moved from SENDING to FAILED.
        io { chats.insertMessages(pending); chats.sendMessageFailed("fake-$gid") }
        assertEquals(MessageBean.FAILED, io { chats.getMessageByFakeId("fake-$gid") }?.status)
    }

    @Test
    fun contactsAreReplacedOnSyncAndFoundByUid() {
        val uid = "u-" + UUID.randomUUID()
        // The sync stores the friends the server returns through this DAO, as ContactsRepository.syncFriends does.
        val dao = KoinJavaComponent.get(ContactDao::class.java)
        fun friend(name: String, updated: Long) = ContactBean().apply {
            this.uid = uid; nickname = name; avatar = "a.png"; status = 1; updated_at = updated
        }
        io { dao.insertContacts(friend("first", 10)) }
        // Same uid again: the newer name and updated_at replace the first row rather than adding a
        // second.
        io { dao.insertContacts(friend("renamed", 20)) }

        assertTrue(io { contacts.hasContacts() })
        val found = io { contacts.getContact(uid) }
        assertNotNull(found)
        assertEquals("renamed", found!!.nickname)
        assertEquals(20L, found.updated_at)
        // Waits until the contact list holds this uid, then counts its rows, which must be one.
        assertEquals(1, contacts.getContacts(ContactBean.TYPE_APP_CONTACT).valueWhen { l -> l.any { it.uid == uid } }!!.count { it.uid == uid })

        io { contacts.delContact(found) }
        assertNull(io { contacts.getContact(uid) })
    }
}
