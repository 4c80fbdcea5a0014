/*
 * Opens MainActivity for a signed-in user and waits for the WebSocket login. It then checks that a
 * friend known only to the server is absent from the local contacts. Once the server makes them
 * friends, it polls the contacts until the friend's nickname arrives.
 */
package com.app.conversation.websocket

import com.app.conversation.AppTestBase
import com.app.conversation.database.AppDatabase
import com.app.conversation.index.MainActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

/** The server's system_push 201 makes MainActivity sync the friends into the local list. */
class FriendSyncTest : AppTestBase() {

    @Test
    fun aFriendAddedOnTheServerReachesTheLocalListAfterSystemPush201() {
        val me = signIn("13800000201", "Me")
        val friend = server.createUser("13800000202", "secret2", "Hiker")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the WebSocket login") { server.isOnline(me) }
        val contacts = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).contactsDao
        val io = Executors.newSingleThreadExecutor()
        // Each call runs the lookup on the io thread and blocks until it ends, giving the nickname
        // or null for the wait to compare.
        val local = { io.submit<String?> { contacts.getContact(friend)?.nickname }.get() }
        settle(300)
        assertNull(local())

        server.makeFriends(friend, me)
        waitFor("the friend in the local list") { local() == "Hiker" }
        io.shutdown()
    }
}
