/*
 * Drives the app's WebSocketClient against the test server through MainActivity. The first test
 * reopens the client twice in a row and needs one connected socket and one network callback.
 * Pushed groups and messages must reach the database, and close must drop the callback. The second
 * needs messages stored after a frame with no type and after a server-side close.
 */
package com.app.conversation.websocket

import android.content.Context
import android.net.ConnectivityManager
import com.app.conversation.AppTestBase
import com.app.conversation.database.AppDatabase
import com.app.conversation.index.MainActivity
import com.zenverio.ws.common.WebSocketStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/** The signed-in user's WebSocket: what the server pushes is stored, and the socket stays up. */
class WebSocketClientTest : AppTestBase() {

    private val db get() = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Runs the query on the single io thread and blocks for its result, so every database read
     * here happens off the test thread, one at a time.
     */
    private fun <T> read(query: () -> T): T = io.submit<T> { query() }.get()
    private fun hasMessage(gid: String, id: String) = read { db.messageDao.getMessagesAs(gid, 0).any { it.id == id } }

    @Test
    fun aReopenedClientStaysOnlineWithOneNetworkCallbackAndStoresGroupPushes() {
        val me = signIn("13800000301", "Me")
        val friend = server.createUser("13800000302", "secret2", "Hiker")
        server.setAvatar(friend, "hiker.png")
        open(MainActivity::class.java)
        waitFor("the WebSocket login") { server.isOnline(me) }
        val client = KoinJavaComponent.get(WebSocketClient::class.java)
        val callbacks = { shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks.size }
        client.close()
        client.initSocket()
        // A second initSocket straight after the first must not add a socket or a callback: one
        // CONNECTED socket and one callback are required below.
        client.initSocket()
        waitFor("the new login") { server.isOnline(me) }
        settle(500)
        assertEquals(WebSocketStatus.CONNECTED, client.webSocketManager.webSocketStatus)
        assertEquals(1, callbacks())

        val gid = server.createGroup(friend, "Hikers", 0, me)
        waitFor("the pushed group") { read { db.groupDao.getGroup(gid) } != null }
        val said = server.say(friend, gid, "trail at nine")
        waitFor("the member's message") { hasMessage(gid, said) }
        assertEquals("", read { db.groupDao.getGroup(gid)!!.avatar })
        client.close()
        assertEquals(0, callbacks())
    }

    @Test
    fun aFrameWithoutTypeAndAServerCloseLeaveTheUserOnline() {
        val me = signIn("13800000303", "Me")
        val friend = server.createUser("13800000304", "secret2", "Hiker")
        val gid = server.makeFriends(friend, me)
        open(MainActivity::class.java)
        waitFor("the WebSocket login") { server.isOnline(me) }

        // The frame has a code but no type. A message sent after it must still be stored, so the
        // client has to carry on past that frame.
        server.sendFrame(me, "{\"code\":0}")
        val first = server.say(friend, gid, "one")
        waitFor("a message after the frame without type") { hasMessage(gid, first) }

        // No initSocket follows the server's close, so the client must get back online by itself
        // for the next message to be stored.
        server.closeSockets(me)
        val said = server.say(friend, gid, "two")
        waitFor("a message after the server closed the socket") { hasMessage(gid, said) }
    }
}
