/*
 * Drives the conversation list on the main screen against the test server. One test deletes a
 * private chat's row and checks that it stays absent on a freshly built screen until the friend
 * writes again. The other reads a group's QR text through GroupSettingViewModel and feeds it,
 * after an unrelated link, through the title bar's scan button. The row helper finds a laid-out
 * list row by its shown name. The scan helper plays the scanner's part by hand: it catches the
 * started capture intent, opens the capture screen with the code as an extra, and passes that
 * screen's result back to the main screen.
 */
package com.app.conversation.index

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.AppTestBase
import com.app.conversation.R
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.viewmodel.GroupSettingViewModel
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class GroupListFragmentTest : AppTestBase() {

    /**
     * Returns null both when the list is hidden and when no attached child shows the name. It
     * looks only at rows currently laid out, so a row scrolled off screen counts as absent.
     */
    private fun row(activity: MainActivity, name: String): View? {
        // An emptied list is hidden behind the empty page, keeping its last row as it was drawn.
        val list = activity.findViewById<RecyclerView>(R.id.group_list)?.takeIf { it.isShown } ?: return null
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_group_name)?.text?.toString() == name }
    }

    @Test
    fun aRemovedConversationStaysRemovedUntilItsNextMessage() {
        val me = signIn("13700000001", "Me")
        val friend = server.createUser("13700000002", "secret2", "Friend")
        val gid = server.makeFriends(friend, me)
        server.say(friend, gid, "are you there")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the conversation") { row(main.get(), "Friend") != null }

        row(main.get(), "Friend")!!.findViewById<View>(R.id.btn_delete)!!.performClick()
        waitFor("the row to go") { row(main.get(), "Friend") == null }
        // The first screen is destroyed, so the check below runs on a newly built MainActivity
        // rather than on the screen that performed the delete.
        main.pause().stop().destroy()

        val again = open(MainActivity::class.java)
        waitFor("the WebSocket login") { server.isOnline(me) }
        // The fixed pause after the WebSocket login gives any backlog sync time to arrive, so the
        // null check below cannot pass just because nothing has loaded yet.
        settle(1500)
        assertNull(row(again, "Friend"))

        server.say(friend, gid, "hello again")
        // The row must come back with the new message as its preview, written as the sender's
        // name, a colon, then the text.
        waitFor("the conversation back with the new message") {
            row(again, "Friend")?.findViewById<TextView>(R.id.text_msg)?.text?.toString() == "Friend:hello again"
        }
    }

    /** Scans [text] from the list's title bar: the scanner hands it back as it read it. */
    private fun scan(main: MainActivity, text: String) {
        main.findViewById<View>(R.id.ib_right)!!.performClick()
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component?.className)
        // Clearing the recorded starts keeps the capture intent from being taken later for the
        // activity that the scan itself opens.
        shadowOf(main).clearNextStartedActivities()
        val scanner = open(CaptureActivity::class.java, Intent(scan.intent).putExtra("codedContent", text))
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        // The capture screen's result intent, which carries the scanned text, is delivered to the
        // main screen under the original request intent.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
    }

    @Test
    fun aScannedCodeOpensTheConversationItNames() {
        val owner = server.createUser("13700000003", "secret3", "Owner")
        val gid = server.createGroup(owner, "Book club", 0)
        signIn("13700000004", "Me")
        var qr: String? = null
        GroupSettingViewModel().apply {
            // observeForever needs no lifecycle owner. The observer keeps only the QR from a
            // successful answer and ignores loading or error states.
            groupDetails.observeForever(Observer { if (it.status == RequestState.Status.Success) qr = it.data?.qr })
            getGroupDetails(gid)
        }
        waitFor("the conversation's QR code") { qr != null }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = open(MainActivity::class.java)
        // A code that names nothing of the app's opens nothing.
        scan(main, "https://example.com/menu")
        settle(1500)
        assertNull(shadowOf(main).nextStartedActivity)

        scan(main, qr!!)
        var opened: Intent? = null
        // The also block keeps the started intent, because reading nextStartedActivity removes it
        // from the shadow's record.
        waitFor("the conversation to open") { shadowOf(main).nextStartedActivity?.also { opened = it } != null }
        assertEquals(ChatActivity::class.java.name, opened!!.component?.className)
        assertEquals(gid, opened!!.getStringExtra(ParamsKey.gid))
        val chat = open(ChatActivity::class.java, opened)
        waitFor("its title") { chat.findViewById<TextView>(R.id.text_title)!!.text.toString() == "Book club" }
    }
}
