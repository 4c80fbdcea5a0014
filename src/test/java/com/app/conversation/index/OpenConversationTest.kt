/*
 * Robolectric tests that drive the conversation screens against the base class's test server:
 * paging through discovery, creating a conversation with an uploaded cover, following and leaving,
 * choosing members, reporting, and failed create and edit requests. Each test first seeds users,
 * friendships and groups straight on the server, signs in, and then works the UI only through
 * taps, clicks and activity results. Because loading is asynchronous, every step that depends on
 * the network is followed by waitFor or settle before anything is read. Each test then checks both
 * what the screens show and what the server recorded.
 */
package com.app.conversation.index

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.AppTestBase
import com.app.conversation.R
import com.app.conversation.adapter.DiscoveryListAdapter
import com.app.conversation.bean.GroupBean
import com.app.conversation.bean.SimpleGroupBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.utils.SPUtils
import com.yalantis.ucrop.UCrop
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS for the storage server's HTTPS (with Conscrypt first, its EC set-up fails)
class OpenConversationTest : AppTestBase() {
    /** A tap on a row, as the item-touch listeners of the type and member rows see it. */
    private fun tap(list: RecyclerView, position: Int) {
        // The row must already be laid out, or the !! fails, so callers first wait for the list's
        // childCount; the position is an adapter position among the laid-out rows.
        val row = list.layoutManager!!.findViewByPosition(position)!!
        // The row's left and top are in the list's own frame, so this is the row's centre as the
        // list sees it; a row at top 100 with height 60 is touched at y 130.
        touch(list, row.left + row.width / 2f, row.top + row.height / 2f)
    }

    /** A finger's tap on [view] at ([x], [y]), its middle by default; a disabled view takes it without a click. */
    private fun touch(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f) {
        // The DOWN at time 0 and the UP at 50 ms make a short press, so gesture handling reads it
        // as a tap and not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        // Gives the work the tap posted time to run before the caller looks at the screen.
        settle(100)
    }

    /** The discovery tab of a fresh main screen. */
    private fun discovery(): DiscoveryListAdapter {
        val main = open(MainActivity::class.java)
        // The discovery list is built only once its tab is chosen, so the wait below looks the
        // list up again on each try.
        main.findViewById<RadioButton>(R.id.radio_discovery)!!.performClick()
        waitFor("the discovery list") { main.findViewById<RecyclerView>(R.id.list_discovery) != null }
        return main.findViewById<RecyclerView>(R.id.list_discovery)!!.adapter as DiscoveryListAdapter
    }

    /**
     * Only the rows the pager has loaded so far; the list grows as each further page is appended.
     */
    private fun DiscoveryListAdapter.groups(): List<GroupBean> = snapshot().items

    /** The names on a member list opened with [intent], once it has loaded all its pages. */
    private fun members(intent: Intent): List<String> {
        val activity = open(GroupMemberActivity::class.java, intent)
        var states: CombinedLoadStates? = null
        // The collector's latest state is copied into states, which the wait below reads from
        // outside the coroutine.
        activity.lifecycleScope.launch { activity.groupMemberAdapter.loadStateFlow.collect { states = it } }
        // All pages are in only when the refresh has ended and the append has hit the end of
        // pagination; a finished first page alone does not satisfy this.
        waitFor("the member list") { states?.run { refresh is LoadState.NotLoading && append.endOfPaginationReached } == true }
        // Every call opens a new member screen, so the names reflect the server as it is at that
        // moment, even when the same intent is reused.
        return activity.groupMemberAdapter.snapshot().items.map { it.nickname }
    }

    private fun settings(gid: String) = open(GroupSettingActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity::class.java).putExtra(ParamsKey.gid, gid))

    /**
     * This is the current destination's view, which changes as the form navigates on, so callers
     * must call it again after moving to another step.
     */
    private fun form(activity: OpenConversationActivity): View =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!.requireView()

    @Test
    fun discoveryPagesThroughMoreConversationsThanOnePageHolds() {
        // Twenty-five groups is more than one page holds, so the discovery list has to append a
        // second page to show them all.
        val owner = server.createUser("13800000010", "secret1", "Owner")
        val names = (1..25).map { "Open $it" }
        names.forEach { server.createGroup(owner, it, 0) }

        val adapter = discovery()
        // The names can only all appear once the second page has been appended.
        waitFor("the second page") { adapter.groups().map { it.gname }.containsAll(names) }
        // newest first: the first page holds the 20 last made, the second the rest
        assertEquals(names.reversed(), adapter.groups().map { it.gname }.filter { it in names })
    }

    @Test
    fun aConversationCreatedWithAnUploadedAvatarShowsInDiscovery() {
        val me = signIn("13800000020", "Creator")
        val activity = open(OpenConversationActivity::class.java)
        // The type rows arrive asynchronously; tapping before one exists would fail in tap's
        // findViewByPosition.
        waitFor("the type chooser") { activity.findViewById<RecyclerView>(R.id.list_type)?.childCount ?: 0 > 0 }
        // The second type row; the dtype asserted at the end follows from this choice.
        tap(activity.findViewById(R.id.list_type)!!, 1)
        val view = form(activity)
        waitFor("the chosen type") { view.findViewById<TextView>(R.id.text_select_type)!!.text.isNotEmpty() }

        // the cover: picked, cropped, then uploaded to storage
        val photo = File(activity.cacheDir, "cover.jpg")
        // A 64×64 JPEG in the cache stands in as the file the picker returns and the crop hands
        // back unchanged.
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The form stores a storage token before it can upload the cover, so the pick must not
        // start until that token is present.
        waitFor("the storage token the form asked for") { SPUtils.get(ParamsKey.oss_token_file, ParamsKey.oss_token_value, "") != "" }
        settle(200)
        view.findViewById<View>(R.id.text_choose_photo)!!.performClick()
        // The picker's answer, a list holding the one path, which starts the crop screen for a
        // result.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ParamsKey.select_result, arrayListOf(photo.path)))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo))) // the crop screen's square: the picture itself
        val fragment = (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as OpenConversationFragment
        // avatarUrl stays empty until the upload finishes, then holds the storage key the upload
        // used.
        waitFor("the avatar upload") { fragment.avatarUrl.isNotEmpty() }
        val key = fragment.avatarUrl
        // The crop returned the photo itself, so the stored object must match the file byte for
        // byte.
        assertTrue(photo.readBytes().contentEquals(server.`object`(key)))

        view.findViewById<EditText>(R.id.edit_title)!!.setText("Kite makers")
        view.findViewById<EditText>(R.id.edit_intro)!!.setText("We fly what we build")
        // Moves the form on to the member chooser, which is a new destination.
        view.findViewById<View>(R.id.text_right)!!.performClick()
        settle(200)
        // form() is called again because the chooser's view has replaced the first step's.
        form(activity).findViewById<View>(R.id.text_right)!!.performClick() // the member chooser's "create"
        waitFor("the new conversation's chat") { shadowOf(activity).peekNextStartedActivity() != null }
        // The chat is started with the new conversation's id, which the rest of the test follows.
        val gid = shadowOf(activity).nextStartedActivity.getStringExtra(ParamsKey.gid)!!
        // Creating a conversation closes the form screen.
        assertTrue(activity.isFinishing)
        assertTrue(server.groupsOf(me).contains(gid))

        val adapter = discovery()
        waitFor("the conversation in discovery") { adapter.groups().any { it.gid == gid } }
        val shown = adapter.groups().first { it.gid == gid }
        assertEquals("Kite makers", shown.gname)
        assertEquals(key, shown.avatar)
        // The type row at position 1 gives the dtype "2".
        assertEquals("2", shown.dtype)
    }

    @Test
    fun creatingOneWithAnEmptyTitleIsRefused() {
        signIn("13800000040", "Hasty")
        val activity = open(OpenConversationActivity::class.java)
        settle(200)
        // Creates with the title still empty, straight after the form appears.
        form(activity).findViewById<View>(R.id.text_right)!!.performClick()
        settle(200)
        assertEquals(activity.getString(R.string.tips_name_cannot_empty), ShadowToast.getTextOfLatestToast())
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        // The refusal leaves navigation on the first step instead of moving on to the member
        // chooser.
        assertEquals(R.id.openConversationFragment, nav.currentDestination?.id)
    }

    @Test
    fun aSecondUserFollowsThenLeavesAndTheMemberListsFollow() {
        val owner = server.createUser("13800000031", "secret1", "Owner")
        val gid = server.createGroup(owner, "Walkers", 0)
        val me = signIn("13800000032", "Walker")
        // A var, because the settings screen is opened again later to pick up the new membership.
        var screen = settings(gid)
        // Looked up afresh on each call, so it always reads the current screen's action label.
        val action = { screen.findViewById<TextView>(R.id.text_follow_action)!! }
        // The label the screen shows before this user follows; each later wait waits for the label
        // the next state shows.
        waitFor("the details") { action().text == "关注会话" }

        action().performClick()
        waitFor("following") { action().text == "取消关注" }
        screen.findViewById<View>(R.id.text_follow)!!.performClick()
        // This intent is kept and reused to open a fresh follower list after each change.
        val followers = shadowOf(screen).nextStartedActivity
        assertEquals(listOf("Walker"), members(followers))

        action().performClick()
        waitFor("unfollowed") { action().text == "关注会话" }
        // After unfollowing, the follower list must come back empty.
        assertEquals(emptyList<String>(), members(followers))

        // the owner's invitation, as the server records it; then leaving closes the open chat
        server.setMembership(gid, me, 2)
        // The chat is open before leaving, so the test can see that leaving closes it.
        val chat = open(ChatActivity::class.java, ChatActivity.intent(screen, gid))
        // The settings screen is opened again so its label reads the new membership.
        screen = settings(gid)
        waitFor("membership") { action().text == "退出会话" }
        screen.findViewById<View>(R.id.text_num_member)!!.performClick()
        val joined = shadowOf(screen).nextStartedActivity
        assertEquals(listOf("Owner", "Walker"), members(joined))
        action().performClick()
        waitFor("the chat to close") { chat.isFinishing }
        // Leaving also closes the settings screen and removes the user from the server's record of
        // the group.
        assertTrue(screen.isFinishing)
        assertFalse(server.groupsOf(me).contains(gid))
        // The member list opened again holds only the owner.
        assertEquals(listOf("Owner"), members(joined))
    }

    @Test
    fun theMemberChooserRefusesAnEmptyChoiceAndReturnsTheTickedFriend() {
        val me = signIn("13800000061", "Host")
        val fay = server.createUser("13800000062", "secret1", "Fay")
        server.makeFriends(me, fay)
        val gid = server.createGroup(me, "Hikers", 0)
        // Friends are synced when the main screen opens; the chooser lists only those friends.
        open(MainActivity::class.java) // syncs the friends
        val screen = settings(gid)
        val avatars = { screen.findViewById<RecyclerView>(R.id.list_member)!! }
        // One member plus the add tile, which sits at position 1.
        waitFor("the add-member avatar") { avatars().childCount == 2 }
        tap(avatars(), 1)
        // The chooser is built from the very intent the settings screen started for a result.
        val chooser = open(ContactsActivity::class.java, shadowOf(screen).nextStartedActivityForResult.intent)
        val confirm = chooser.findViewById<View>(R.id.text_right)!!
        // A touch, not performClick: with nothing ticked the button is disabled, takes the touch
        // and does not click, so the chooser stays open.
        touch(confirm)
        assertFalse(chooser.isFinishing)

        waitFor("Fay's row") { chooser.findViewById<CheckBox>(R.id.checkbox_user) != null }
        chooser.findViewById<CheckBox>(R.id.checkbox_user)!!.performClick()
        // Ticking a friend is what enables the confirm button.
        waitFor("confirm enabled") { confirm.isEnabled }
        touch(confirm)
        assertTrue(chooser.isFinishing)
        // The chosen friend's id comes back under select_list in the chooser's result.
        assertEquals(listOf(fay), shadowOf(chooser).resultIntent.getStringArrayListExtra(ParamsKey.select_list))
    }

    @Test
    fun aReportReachesTheServerWithItsReason() {
        val owner = server.createUser("13800000051", "secret1", "Owner")
        val gid = server.createGroup(owner, "Rumours", 0)
        val me = signIn("13800000052", "Witness")
        val screen = settings(gid)
        waitFor("the details") { screen.findViewById<TextView>(R.id.text_group_name)!!.text == "Rumours" }
        screen.findViewById<View>(R.id.text_reporter)!!.performClick()

        val report = open(ReportActivity::class.java, shadowOf(screen).nextStartedActivity)
        val reasons = report.findViewById<RecyclerView>(R.id.mReportReasonList)!!
        // Gives the reason rows time to lay out so findViewByPosition finds the third row.
        settle(100)
        reasons.layoutManager!!.findViewByPosition(2)!!.performClick() // 色情信息, type 3
        report.findViewById<EditText>(R.id.et_report_reason)!!.setText("lewd pictures")
        report.findViewById<View>(R.id.btn_report)!!.performClick()
        // The report screen closes once the server has taken the report.
        waitFor("the report to be taken") { report.isFinishing }
        // reporter, target kind (1: a conversation), target, the reason's type, the text
        assertEquals(listOf("$me 1 $gid 3 lewd pictures"), server.reports())
    }

    @Test
    fun anEditTheServerFailsLeavesTheFormOpen() {
        val me = signIn("13800000071", "Editor")
        val gid = server.createGroup(me, "Anglers", 0)
        val edit = open(OpenConversationActivity::class.java, Intent(RuntimeEnvironment.getApplication(), OpenConversationActivity::class.java)
            .putExtra(ParamsKey.group_info, SimpleGroupBean(gid, "Anglers", "", "", 0, "2")))
        settle(200)
        server.failNext("im/groups/update", 500)
        form(edit).findViewById<View>(R.id.text_right)!!.performClick()
        // Waits past both the empty state and Loading, so the status checked next is the request's
        // final answer.
        waitFor("the update's answer") { edit.viewModel.updateGroupResult.value?.status.let { it != null && it != RequestState.Status.Loading } }
        assertEquals(RequestState.Status.Error, edit.viewModel.updateGroupResult.value!!.status)
        // After the failed edit, the form stays open.
        assertFalse(edit.isFinishing)
    }

    @Test
    fun aCreateTheServerFailsEndsInAnError() {
        signIn("13800000072", "Founder")
        // The view model is called directly, so no form input is involved here.
        val vm = open(OpenConversationActivity::class.java).viewModel
        server.failNext("im/groups/create", 500)
        vm.createConversation(3, "Anglers", "", 2, "", 0, "")
        // The failed create must end in Error; a status stuck at Loading would never meet this
        // wait.
        waitFor("the error") { vm.createConversationResult.value?.status == RequestState.Status.Error }
    }

    @Test
    fun afterAddingAMemberTheAddAvatarOpensOneChooser() {
        val me = signIn("13800000081", "Host")
        val gil = server.createUser("13800000082", "secret1", "Gil")
        val screen = settings(server.createGroup(me, "Rowers", 0))
        val avatars = { screen.findViewById<RecyclerView>(R.id.list_member)!! }
        // One member plus the add tile.
        waitFor("the add-member avatar") { avatars().childCount == 2 }
        tap(avatars(), 1)
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ParamsKey.select_list, arrayListOf(gil)))
        // After adding a member, the add tile moves to position 2.
        waitFor("Gil among the members") { avatars().childCount == 3 }
        tap(avatars(), 2)
        assertNotNull(shadowOf(screen).nextStartedActivityForResult)
        // A second query comes back empty, so the tap started exactly one chooser.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        // The member list keeps one item decoration after its rows reload.
        assertEquals(1, avatars().itemDecorationCount)
    }
}
