/*
 * Drives the friend features through real screens against the test server. It covers sending and
 * accepting a request, the contacts list and its side index, matching the device's phone book,
 * reused rows in the contact chooser, refreshes, and recreated screens. It also covers paid
 * requests, deleting a friend and reporting a user. Views are found by walking the decor view
 * tree, since many rows share one id. A screen that an activity starts is built from the intent
 * read off that activity's shadow. MainActivity controllers are kept and destroyed after each
 * test. PhoneBook is registered under the contacts authority, so phone-book queries return the
 * rows a test inserts.
 */
package com.app.conversation.index

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.AppTestBase
import com.app.conversation.R
import com.app.conversation.adapter.ContactListAdapter
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.ContactBean
import com.app.conversation.bean.event.LoginSuccessEvent
import com.app.conversation.bean.event.LogoutEvent
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.login.LoginViewModel
import com.app.conversation.repo.ContactsRepository
import com.app.conversation.utils.UserUtil
import com.app.conversation.view.SideBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class FriendsTest : AppTestBase() {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Depth-first with the parent before its children, so matches come in layout-tree order; the
     * root itself counts if it has the id.
     */
    private fun views(root: View, id: Int): List<View> =
        (if (root.id == id) listOf(root) else emptyList()) +
            if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), id) } else emptyList()

    /**
     * Casts every match to TextView, so it only suits ids that belong to text views.
     */
    private fun texts(a: Activity, id: Int) = views(a.window.decorView, id).map { (it as TextView).text.toString() }

    /**
     * Without text it takes the first view with the id. With text it takes the first whose text
     * matches exactly, and throws NoSuchElementException if none does.
     */
    private fun view(a: Activity, id: Int, text: String? = null) =
        views(a.window.decorView, id).first { text == null || (it as TextView).text.toString() == text }

    /**
     * Runs the lookup on the IO dispatcher and blocks the test thread until it returns, so the
     * repository is never queried on the main thread.
     */
    private fun contact(uid: String) = runBlocking(Dispatchers.IO) {
        KoinJavaComponent.get(ContactsRepository::class.java).getContact(uid)
    }

    /**
     * Takes the newest started intent, checks which class it targets, and builds that activity
     * with setup() so it is resumed.
     */
    private fun <T : Activity> started(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private val mains = mutableListOf<ActivityController<MainActivity>>()

    /** Starts MainActivity; it is destroyed after the test, so that it takes no later test's events. */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().also { mains += it }

    @After
    fun destroyMains() {
        // Skips the ones a test has already destroyed itself; the rest are taken through pause,
        // stop and destroy.
        mains.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    private fun logIn(tel: String, pwd: String) {
        // A fresh LoginViewModel signs in by password; the wait ends once the app holds a login.
        LoginViewModel().loginByPassword(tel, pwd)
        waitFor("sign-in of $tel") { BaseApplication.isLogin() }
    }

    /** Shows the contacts tab afresh (it picks the list or the empty view when it is made). */
    private fun contactsTab(main: MainActivity) {
        // Switching to the message tab and back makes the contacts tab choose again between the
        // list and the empty view.
        main.findViewById<View>(R.id.radio_message)!!.performClick()
        main.findViewById<View>(R.id.radio_contacts)!!.performClick()
    }

    @Test
    fun aRequestIsSentSeenAcceptedAndBothListsShowTheFriend() {
        val alice = signIn("13800000011", "Alice")
        val bob = server.createUser("13800000012", "secret2", "Bob")
        // The two points are 0.0001 degrees of longitude apart, roughly 10 m at latitude 30, which
        // puts Alice close to Bob.
        server.setLocation(alice, 30.0, 120.0)
        server.setLocation(bob, 30.0, 120.0001)

        // Alice, close by, sends a free request from Bob's page.
        val page = Robolectric.buildActivity(UserPageActivity::class.java, UserPageActivity.intent(app, bob, ConstantValue.ADD_FRIEND_BY_CARD, "")).setup().get()
        // The page must show Bob's name and the action 加好友 before the click, so the click reaches
        // the request flow.
        waitFor("Bob's page") { texts(page, R.id.text_user_name) == listOf("Bob") && texts(page, R.id.text_action) == listOf("加好友") }
        view(page, R.id.text_action).performClick()
        val add = started(page, AddFriendActivity::class.java)
        // btn_add appears only on the free form; the paid form shows btn_pay instead (see the
        // paid-request test).
        waitFor("the free request form") { views(add.window.decorView, R.id.btn_add).isNotEmpty() }
        (view(add, R.id.edit_content) as EditText).setText("hi from Alice")
        view(add, R.id.btn_add).performClick()
        waitFor("the request sent") { add.isFinishing }
        // The form finishes only after the server has stored exactly one request to Bob, from
        // Alice.
        assertEquals(listOf("$alice 1 0"), server.requestsTo(bob))

        // Bob sees it on the contacts tab and accepts it.
        UserUtil.clearUserToken()
        logIn("13800000012", "secret2")
        val bobMain = main()
        bobMain.get().findViewById<View>(R.id.radio_contacts)!!.performClick()
        // red_point shows the count of pending requests, 1 here.
        waitFor("the new-request count") { texts(bobMain.get(), R.id.red_point) == listOf("1") }
        // root_view on the contacts tab starts NewFriendListActivity, which the next line checks.
        view(bobMain.get(), R.id.root_view).performClick()
        val requests = started(bobMain.get(), NewFriendListActivity::class.java)
        waitFor("Alice's request") { texts(requests, R.id.text_name) == listOf("Alice") && texts(requests, R.id.text_status) == listOf("接受") }
        assertEquals(listOf("hi from Alice"), texts(requests, R.id.text_desc))
        view(requests, R.id.text_status).performClick()
        // Clicking the status accepts the request. The label changes from 接受 to 已同意 once the
        // server has agreed, and then the server holds the friendship.
        waitFor("the request accepted") { texts(requests, R.id.text_status) == listOf("已同意") }
        assertTrue(server.areFriends(alice, bob))
        // The server knows the friendship before the client has synced it, so the wait is on the
        // local repository.
        waitFor("Alice synced into Bob's contacts") { contact(alice) != null }
        contactsTab(bobMain.get())
        waitFor("Alice in Bob's list") { texts(bobMain.get(), R.id.text_name).contains("Alice") }
        bobMain.get().findViewById<View>(R.id.radio_message)!!.performClick()
        // The private chat is named after the other side: Alice on Bob's list, and Bob on Alice's
        // below.
        waitFor("the private chat named Alice on Bob's side") { texts(bobMain.get(), R.id.text_group_name).contains("Alice") }

        // Alice signs in again and sees Bob in her list and as her chat's name.
        EventBus.getDefault().post(LogoutEvent())
        bobMain.pause().stop().destroy()
        waitFor("Bob's data cleared") { contact(alice) == null }
        logIn("13800000011", "secret1")
        val aliceMain = main().get()
        waitFor("the private chat named Bob on Alice's side") { texts(aliceMain, R.id.text_group_name).contains("Bob") }
        // Alice's list must not name the chat after Alice herself.
        assertFalse(texts(aliceMain, R.id.text_group_name).contains("Alice"))
        waitFor("Bob synced into Alice's contacts") { contact(bob) != null }
        contactsTab(aliceMain)
        waitFor("Bob in Alice's list") { texts(aliceMain, R.id.text_name).contains("Bob") }
    }

    @Test
    fun theListGroupsNamesByPinyinInitialAndTheSideIndexJumps() {
        val me = signIn("13800000021", "Me")
        // Chinese and Latin names are mixed, with letters of both cases and one name that starts
        // with a digit.
        val names = listOf("张伟", "Zoe", "李娜", "alice", "Bob", "陈晨", "王芳", "赵敏", "刘洋", "孙丽", "周杰", "8号")
        // %02d gives twelve distinct numbers of one length, 13900000100 to 13900000111.
        names.forEachIndexed { i, n -> server.makeFriends(me, server.createUser("139000001%02d".format(i), "secret", n)) }
        val main = main().get()
        waitFor("the friends synced") { runBlocking(Dispatchers.IO) { KoinJavaComponent.get(ContactsRepository::class.java).hasContacts() } }
        contactsTab(main)
        // Twelve friends make exactly twelve adapter items, so the section headers are not rows;
        // they come from the item decoration checked below.
        waitFor("all twelve rows") { main.findViewById<RecyclerView>(R.id.list_contacts)?.adapter?.itemCount == 12 }
        val list = main.findViewById<RecyclerView>(R.id.list_contacts)!!
        // The name starting with a digit comes first. The others group by initial regardless of
        // case or script: A, B, C, L, S, W, Z. Zoe and 张伟, 赵敏, 周杰 all fall under Z.
        assertEquals(listOf("8号", "alice", "Bob", "陈晨", "李娜", "刘洋", "孙丽", "王芳", "Zoe", "张伟", "赵敏", "周杰"),
            (list.adapter as ContactListAdapter).data.map { it.nickname })

        // Touching Z on the side index brings the Z section into view.
        val bar = main.findViewById<SideBar>(R.id.side_bar)!!
        // height × 25.5 / 27 is the centre of the 26th of 27 equal bands of the bar; a bar 1350 px
        // high gives y = 1275.
        val y = bar.height * 25.5f / 27
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.width / 2f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.width / 2f, y, 0))
        val shown = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text_name)!!.text.toString() } }
        waitFor("the Z section in view") { shown().containsAll(listOf("Zoe", "周杰")) }
        // Once the Z section is in view, the first row, 8号, has left the screen.
        assertFalse(shown().contains("8号"))
        // A section header (the row's top offset) above the first row of each initial only.
        val decoration = list.getItemDecorationAt(0)
        // A row has a header when the decoration gives it a positive top offset; an empty Rect
        // filled by getItemOffsets shows that offset.
        val headed = (0 until list.childCount).filter { i ->
            Rect().also { decoration.getItemOffsets(it, list.getChildAt(i), list, RecyclerView.State()) }.top > 0
        }.map { shown()[it] }
        // Among the rows in view, only the first of each initial has a header: 李娜 for L, 孙丽 for S,
        // 王芳 for W and Zoe for Z. 刘洋, 张伟, 赵敏 and 周杰 have none.
        assertEquals(shown().filter { it in listOf("李娜", "孙丽", "王芳", "Zoe") }, headed)
    }

    private fun phoneBook(vararg entries: Pair<String, String>) {
        // Granted up front, so reading the phone book needs no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Registers PhoneBook under ContactsContract.AUTHORITY, so the inserts below and the
        // screen's queries both reach this one provider.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        // Each entry becomes one row with a display name and a number, exactly as written.
        for ((name, number) in entries)
            app.contentResolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContentValues().apply {
                put(ContactsContract.Contacts.DISPLAY_NAME, name)
                put(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
            })
    }

    @Test
    fun aPhoneBookNumberOfAUserIsMatchedAddedAndOtherNumbersInvited() {
        signIn("13800000031", "Me")
        val wang = server.createUser("13800000032", "secret", "王五")
        // The device's phone book.
        phoneBook("王五" to "138-0000 0032", "Nobody" to "139 0000 0099")
        val screen = Robolectric.buildActivity(ContactsActivity::class.java, ContactsActivity.getIntent(app, ContactBean.TYPE_SYSTEM_CONTACT)).setup().get()
        // The unmatched number shows 邀请 and the matched user shows 加好友; rows come in the order of
        // the names asserted next.
        waitFor("the matched and the unmatched number") { texts(screen, R.id.text_action) == listOf("邀请", "加好友") }
        assertEquals(listOf("Nobody", "王五"), texts(screen, R.id.text_name))

        view(screen, R.id.text_action, "加好友").performClick()
        // After the request is sent the label turns to 已添加, and the server holds one request to
        // 王五.
        waitFor("the request from the phone book") { texts(screen, R.id.text_action) == listOf("邀请", "已添加") }
        assertEquals(1, server.requestsTo(wang).size)

        // 邀请 starts an SMS to the unmatched number instead of a request.
        view(screen, R.id.text_action, "邀请").performClick()
        val sms = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // The address holds digits only: 139 0000 0099 becomes 13900000099, with spaces and dashes
        // removed.
        assertEquals("smsto:13900000099", sms.dataString)
        assertEquals(app.getString(R.string.invite_sms_text), sms.getStringExtra("sms_body"))
    }

    @Test
    fun aFriendsRowScrolledIntoViewInvitesNoOneAndTheBookIsReadOffTheMainThread() {
        val me = signIn("13800000071", "Me")
        server.makeFriends(me, server.createUser("13800000072", "secret", "Zed"))
        // Twenty more entries, Ann10 to Ann29, make the list longer than the screen, so scrolling
        // reuses rows.
        phoneBook("Zed" to "13800000072", *(10..29).map { "Ann$it" to "139000000$it" }.toTypedArray())
        val screen = open(ContactsActivity::class.java, ContactsActivity.getIntent(app, ContactBean.TYPE_SYSTEM_CONTACT))
        waitFor("the numbers matched") { texts(screen, R.id.text_action).firstOrNull() == "邀请" }
        // PhoneBook records the thread that queried it; that thread must not be the main one.
        assertNotEquals(Looper.getMainLooper().thread, PhoneBook.queriedOn)
        // Scrolled a little at a time, so that rows are recycled.
        repeat(50) { screen.findViewById<RecyclerView>(R.id.list_contacts)!!.scrollBy(0, 30) }
        waitFor("Zed's row") { texts(screen, R.id.text_action).contains("已添加") }
        // Clicking 已添加 must start nothing, even in a reused row that showed 邀请 before, so no old
        // invite listener may remain.
        view(screen, R.id.text_action, "已添加").performClick()
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun aTickedRowScrolledAwayLeavesTheRowsThatReplaceItUnticked() {
        val me = signIn("13800000081", "Me")
        (10..29).forEach { server.makeFriends(me, server.createUser("139000002$it", "secret", "F$it")) }
        // MainActivity is started so the friends sync into the repository; the chooser lists the
        // synced contacts.
        main()
        waitFor("the friends synced") { runBlocking(Dispatchers.IO) { KoinJavaComponent.get(ContactsRepository::class.java).hasContacts() } }
        val chooser = open(ContactsActivity::class.java, ContactsActivity.getIntent(app, ContactBean.TYPE_APP_CONTACT_CHOOSE))
        val list = chooser.findViewById<RecyclerView>(R.id.list_contacts)!!
        // Waits until the first row is bound and shows its checkbox.
        waitFor("the first row") { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.checkbox_user) != null }
        val rows = { (0 until list.childCount).map { list.getChildAt(it) } }
        // Ticks only the first row; every other row must stay unticked however it is rebound.
        rows()[0].findViewById<View>(R.id.checkbox_user)!!.performClick()
        val first = rows()[0].findViewById<TextView>(R.id.text_name)!!.text.toString()
        val ticked = mutableSetOf<String>()
        // After each small scroll, every row shown ticked is recorded. Only the row ticked first
        // may ever appear, so a reused row must not carry the tick over.
        repeat(50) {
            list.scrollBy(0, 30)
            rows().filter { it.findViewById<CheckBox>(R.id.checkbox_user)!!.isChecked }.forEach { ticked += it.findViewById<TextView>(R.id.text_name)!!.text.toString() }
        }
        assertEquals(setOf(first), ticked)
    }

    @Test
    fun theContactsTabFollowsARefresh() {
        val me = signIn("13800000091", "Me")
        val kai = server.createUser("13800000092", "secret", "Kai")
        val main = main().get()
        waitFor("the WebSocket login") { server.isOnline(me) }
        main.findViewById<View>(R.id.radio_contacts)!!.performClick()
        // text_search_contact belongs to the empty view, so its presence means the list is empty.
        waitFor("my list, empty") { views(main.window.decorView, R.id.text_search_contact).isNotEmpty() }
        server.makeFriends(me, kai)
        waitFor("Kai synced") { contact(kai) != null }
        // LoginSuccessEvent is the refresh the open tab must follow, without a tab switch.
        EventBus.getDefault().post(LoginSuccessEvent())
        waitFor("Kai in place of the empty view") {
            texts(main, R.id.text_name) == listOf("Kai") && views(main.window.decorView, R.id.text_search_contact).isEmpty()
        }
    }

    @Test
    fun myPageReloadedOrRecreatedAndARecreatedRequestFormAndChooserShowOnce() {
        val me = signIn("13800000101", "Me")
        val page = Robolectric.buildActivity(UserPageActivity::class.java, UserPageActivity.intent(app, me)).setup()
        waitFor("my page") { texts(page.get(), R.id.text_user_name) == listOf("Me") }
        // Back from a saved edit, the profile reloads, and with it the group list.
        val lists = server.handled("im/groups/lists")
        view(page.get(), R.id.ic_edit).performClick()
        // Feeds RESULT_OK back for the edit screen just started, as a saved edit would.
        shadowOf(page.get()).receiveResult(shadowOf(page.get()).nextStartedActivity, Activity.RESULT_OK, null)
        waitFor("the group list reloaded") { server.handled("im/groups/lists") > lists }
        // The reload must leave one OpenGroupFragment, not add a second one beside the first.
        assertEquals(1, page.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.count { it is OpenGroupFragment })
        // recreate() rebuilds the activity from its saved state; the page must show its name once,
        // not twice.
        page.recreate()
        waitFor("my page again") { texts(page.get(), R.id.text_user_name).contains("Me") }
        assertEquals(listOf("Me"), texts(page.get(), R.id.text_user_name))

        val add = Robolectric.buildActivity(AddFriendActivity::class.java, AddFriendActivity.intent(app, server.createUser("13800000102", "secret", "Far"), ConstantValue.ADD_FRIEND_BY_CARD, "")).setup()
        waitFor("the request form") { views(add.get().window.decorView, R.id.btn_pay).isNotEmpty() }
        // After recreation the request form must appear once, with one btn_pay.
        add.recreate()
        waitFor("the form again") { views(add.get().window.decorView, R.id.btn_pay).isNotEmpty() }
        assertEquals(1, views(add.get().window.decorView, R.id.btn_pay).size)

        // The chooser is recreated right after setup, and it must still hold one ContactsFragment.
        val chooser = Robolectric.buildActivity(ContactsActivity::class.java, ContactsActivity.getIntent(app, ContactBean.TYPE_APP_CONTACT_CHOOSE, "")).setup().recreate()
        assertEquals(1, chooser.get().supportFragmentManager.fragments.count { it is ContactsFragment })
    }

    @Test
    fun aPaidRequestNeedsTheWalletToCoverItOrAnAlipayOrderPaid() {
        val me = signIn("13800000041", "Me")
        val far = server.createUser("13800000042", "secret", "Far")
        // Prices are in yuan and the balance in hundredths: 150 covers 1 yuan (100) but not 2
        // (200), and the 50 set below covers neither.
        server.setWalletBalance(me, 150)
        // Each call opens a fresh form and waits until it shows the paid layout with the price 1.
        val open = {
            val a = Robolectric.buildActivity(AddFriendActivity::class.java, AddFriendActivity.intent(app, far, ConstantValue.ADD_FRIEND_BY_CARD, "")).setup().get()
            waitFor("the paid request form") { views(a.window.decorView, R.id.btn_pay).isNotEmpty() && texts(a, R.id.text_money) == listOf("1") }
            a
        }

        // The wallet covers the price of 1 yuan but not the 2 typed: the server refuses, nothing is bought.
        val wallet = open()
        // With the balance above the price, the wallet option is chosen by default.
        assertTrue((view(wallet, R.id.radio_wallet) as RadioButton).isChecked)
        (view(wallet, R.id.text_money) as EditText).setText("2")
        view(wallet, R.id.btn_pay).performClick()
        // The toast shows the server's refusal 钱包余额不足. The balance stays at 150, no order is made,
        // no request is sent, and the form stays open.
        waitFor("the refusal shown") { ShadowToast.getTextOfLatestToast() == "钱包余额不足" }
        assertEquals(150, server.walletBalance(me))
        assertEquals(emptyList<String>(), server.orders(me))
        assertEquals(emptyList<String>(), server.requestsTo(far))
        assertFalse(wallet.isFinishing)

        // A wallet short of the price leaves Alipay, whose order stays unpaid until the test pays it.
        server.setWalletBalance(me, 50)
        val alipay = open()
        // With the balance below the price, the wallet option is disabled and Alipay is chosen.
        assertFalse((view(alipay, R.id.radio_wallet) as RadioButton).isEnabled)
        assertTrue((view(alipay, R.id.radio_alipay) as RadioButton).isChecked)
        view(alipay, R.id.btn_pay).performClick()
        waitFor("the Alipay order") { server.orders(me).size == 1 }
        // The pause lets any early finish show; the form must stay open and the order unpaid.
        settle(1500)
        val order = server.orders(me).single()
        assertEquals(0, server.orderStatus(order))
        assertFalse(alipay.isFinishing)
        assertEquals(emptyList<String>(), server.requestsTo(far))
        // Paying the order on the server side is what the screen's poll waits for.
        assertTrue(server.markOrderPaid(order))
        waitFor("the paid order seen by the poll") { alipay.isFinishing }
        // The request is sent only after payment and ends in 100. The wallet is untouched at 50.
        assertEquals(listOf("$me 1 100"), server.requestsTo(far))
        assertEquals(50, server.walletBalance(me))
    }

    @Test
    fun aDeletedFriendLeavesBothLists() {
        val me = signIn("13800000051", "Me")
        val fay = server.createUser("13800000052", "secret", "Fay")
        val main = main().get()
        waitFor("the WebSocket login") { server.isOnline(me) }
        // The friendship is made after the socket login, so the new private chat arrives by push
        // on a screen that is already open.
        val gid = server.makeFriends(me, fay)
        waitFor("the pushed private chat named Fay") { texts(main, R.id.text_group_name).contains("Fay") }
        waitFor("Fay synced") { contact(fay) != null }

        val page = Robolectric.buildActivity(UserPageActivity::class.java, UserPageActivity.intent(app, fay)).setup().get()
        waitFor("a friend's page") { texts(page, R.id.text_action) == listOf("发消息") }
        view(page, R.id.text_action).performClick()
        // 发消息 starts the chat for the friendship's group id, the same one makeFriends returned.
        assertEquals(gid, shadowOf(page).nextStartedActivity.getStringExtra(ParamsKey.gid))

        // ic_edit opens a menu dialog. Its first item opens a confirm dialog, and text_confirm in
        // that dialog sends the delete.
        view(page, R.id.ic_edit).performClick()
        (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)).performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.text_confirm)!!.performClick()
        // After the delete the page falls back to 加好友, and the server no longer holds the
        // friendship.
        waitFor("the friend deleted") { texts(page, R.id.text_action) == listOf("加好友") }
        assertFalse(server.areFriends(fay, me))
        waitFor("Fay gone from my contacts") { contact(fay) == null }
        main.findViewById<View>(R.id.radio_contacts)!!.performClick()
        // The local contact is gone, so the contacts tab shows its empty view.
        waitFor("my list, empty now") { views(main.window.decorView, R.id.text_search_contact).isNotEmpty() }
    }

    @Test
    fun aUserReportReachesTheServer() {
        val me = signIn("13800000061", "Me")
        val rex = server.createUser("13800000062", "secret", "Rex")
        val page = Robolectric.buildActivity(UserPageActivity::class.java, UserPageActivity.intent(app, rex)).setup().get()
        waitFor("Rex's page") { texts(page, R.id.text_user_name) == listOf("Rex") }
        view(page, R.id.tv_report).performClick()
        val report = started(page, ReportActivity::class.java)
        // Waits until the reasons are loaded, with 散布谣言 first. The first reason is ticked through
        // its parent row, then a reason is typed and the report sent.
        waitFor("the reasons") { texts(report, R.id.cb_check).firstOrNull() == "散布谣言" }
        (view(report, R.id.cb_check).parent as View).performClick()
        (view(report, R.id.et_report_reason) as EditText).setText("spreads rumours")
        (view(report, R.id.btn_report) as Button).performClick()
        // The screen finishes once the report is sent.
        waitFor("the report sent") { report.isFinishing }
        // The server holds exactly one report, from this user against Rex, ending with the typed
        // reason.
        assertEquals(listOf("$me 0 $rex 1 spreads rumours"), server.reports())
    }
}

/** The device's contacts provider, which Robolectric lacks: keeps the rows a test inserts and answers queries with them. */
class PhoneBook : ContentProvider() {
    /**
     * Volatile, since the query runs on a thread other than the one the test reads it from.
     */
    companion object { @Volatile var queriedOn: Thread? = null }
    /**
     * The rows live in this provider instance, one per insert, in insertion order.
     */
    private val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows += values!!
        // The new row's id is its 1-based position, e.g. the third insert gives id 3.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    /**
     * Selection, arguments and sort order are ignored: every stored row is returned with the
     * columns the caller asked for, null where a row has no such value. The querying thread is
     * recorded each time.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(arrayOf(*projection!!)).apply { queriedOn = Thread.currentThread(); rows.forEach { r -> addRow(projection.map { r.get(it) }) } }
    override fun getType(uri: Uri): String? = null
    /**
     * Updates and deletes change nothing and report 0 rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
}
