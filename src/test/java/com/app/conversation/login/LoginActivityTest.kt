/*
 * Robolectric tests of signing in against the base class's test server: SMS-code login,
 * registration with an avatar and a password, a recreated form, password login, and the agreement
 * that gates every login. Helpers build LoginActivity with the agreement ticked, type into its
 * fields, and read the activities it started while skipping permission requests. waitForMain
 * checks the hand-off: the login screen finishes, the user counts as logged in, and MainActivity's
 * WebSocket brings the user online on the server. Activity results for the picker, camera and crop
 * are fed back by hand, and the test server is then checked for the code, profile, stored avatar
 * and password.
 */
package com.app.conversation.login

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.AppTestBase
import com.app.conversation.R
import com.app.conversation.base.AppConfig
import com.app.conversation.base.BaseApplication
import com.app.conversation.index.MainActivity
import com.app.conversation.index.WebViewActivity
import com.app.conversation.media.SelectMediaActivity
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

@ConscryptMode(ConscryptMode.Mode.OFF) // the storage server's HTTPS is the JDK's own TLS, whose EC set-up fails with Conscrypt first
class LoginActivityTest : AppTestBase() {

    /**
     * Set by open, or directly by tests that build the activity themselves; every view helper
     * reads from it.
     */
    private lateinit var activity: LoginActivity

    private fun open(agree: Boolean = true) {
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The agreement text is itself the checkbox, and a click ticks it.
        if (agree) activity.findViewById<CheckBox>(R.id.text_agreement)!!.performClick()
    }

    /**
     * The !! makes a missing view fail the test at once.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    /**
     * Checks only that the view is in the hierarchy, not whether it is visible.
     */
    private fun shown(id: Int) = activity.findViewById<View>(id) != null

    /** The activity that the sign-in screens started, once they have (null if none). */
    private fun started(from: Activity = activity): Intent? {
        while (true) {
            // Each call takes the next queued start, so one started activity is never returned
            // twice.
            val next = shadowOf(from).nextStartedActivity ?: return null
            // The location start asks for its permissions; that is no screen of these jobs.
            if (next.action != "android.content.pm.action.REQUEST_PERMISSIONS") return next
        }
    }

    /** The sign-in ends in MainActivity, whose WebSocket then logs the user in. */
    private fun waitForMain(tel: String): MainActivity {
        var intent: Intent? = null
        // started() consumes the queue, so the intent it finds is kept here for the checks below.
        waitFor("MainActivity after sign-in") { intent = started(); intent != null }
        assertEquals(MainActivity::class.java.name, intent!!.component?.className)
        assertTrue(activity.isFinishing)
        assertTrue(BaseApplication.isLogin())
        // MainActivity is built by hand from the started intent, since Robolectric does not launch
        // it.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The login is complete only once the server sees the user online over the WebSocket.
        waitFor("the WebSocket login") { server.isOnline(server.userIdByTel(tel)) }
        return main
    }

    private fun requestCode(tel: String) {
        type(R.id.edit_phone, tel)
        view<View>(R.id.btn_login).performClick()
        // The code boxes appear only once the code has been requested.
        waitFor("the code boxes") { shown(R.id.edit_invite_code_1) }
    }

    /** Types the code one digit at a time into the focused box, as the boxes move focus on. */
    private fun typeCode(code: String) {
        // Always starts from the first box, whatever has focus now.
        view<EditText>(R.id.edit_invite_code_1).requestFocus()
        for (digit in code) {
            (activity.window.decorView.findFocus() as EditText).append(digit.toString())
            // Each digit moves focus to the next box; settling lets that happen before the next
            // append.
            settle(20)
        }
    }

    @Test
    fun smsLoginOfAnExistingUserShowsTheirConversations() {
        val tel = "13900000001"
        val me = server.createUser(tel, "secret1", "Alice")
        server.makeFriends(server.createUser("13900000002", "secret2", "Bob"), me)
        open()
        // One digit short, so the number is refused locally and no code is sent.
        type(R.id.edit_phone, tel.drop(1))
        view<View>(R.id.btn_login).performClick()
        assertEquals(activity.getString(R.string.tips_tel_number_error), ShadowToast.getTextOfLatestToast())
        assertNull(server.lastSmsCode(tel.drop(1)))
        requestCode(tel)
        assertEquals("验证码已发送至 $tel", view<TextView>(R.id.text_phone).text.toString())
        // A wrong last digit is refused with the server's message; the user puts the right one in.
        val code = server.lastSmsCode(tel)!!
        // Raises the last digit by one, wrapping 9 to 0: a code ending in 7 is typed ending in 8,
        // one ending in 9 ending in 0.
        typeCode(code.dropLast(1) + (code.last() - '0' + 1) % 10)
        waitFor("the server's refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        assertFalse(BaseApplication.isLogin())
        // Clearing the last box and appending the right digit completes the code, which submits it
        // again.
        view<EditText>(R.id.edit_invite_code_4).apply { text.clear(); append(code.takeLast(1)) }

        val main = waitForMain(tel)
        // The signed-in list: Bob's private chat, and no longer the guests' default one.
        waitFor("Bob's private chat alone in the list") {
            // Rows are read from the laid-out children; the list may not exist yet while the main
            // screen loads.
            val list = main.findViewById<RecyclerView>(R.id.group_list)
            list != null && (0 until list.childCount).map {
                list.getChildAt(it).findViewById<TextView>(R.id.text_group_name)?.text?.toString()
            } == listOf("Bob")
        }
    }

    @Test
    fun registrationWithAnAvatarThroughToThePassword() {
        val tel = "13900000011"
        open()
        // A new number: the login code is refused (100) and a registration code is sent instead.
        requestCode(tel)
        typeCode(server.lastSmsCode(tel)!!)
        // Seeing the form shows the code was taken as a registration.
        waitFor("the person info form") { shown(R.id.edit_name) }
        // Pressing next before entering a name is refused with a toast.
        view<View>(R.id.text_right).performClick()
        assertEquals(activity.getString(R.string.tips_set_nickname), ShadowToast.getTextOfLatestToast())

        type(R.id.edit_name, "Dora")
        type(R.id.edit_job, "Painter")
        type(R.id.edit_introduction, "Hello")
        view<View>(R.id.text_sex).performClick()
        settle(50)
        val sexDialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The sex dialog's first item is chosen.
        sexDialog.listView.performItemClick(null, 0, 0)
        view<View>(R.id.text_birthday).performClick()
        settle(50)
        val dateDialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The month is zero-based, so 5 is June, shown as 1995-06-20.
        dateDialog.updateDate(1995, 5, 20)
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(50)
        assertEquals("1995-06-20", view<TextView>(R.id.text_birthday).text.toString())

        // The avatar: the picker, its camera tile, the camera, then the crop.
        view<View>(R.id.iv_avatar).performClick()
        val pickIntent = started()!!
        assertEquals(SelectMediaActivity::class.java.name, pickIntent.component?.className)
        // Granted before the picker is built, so the grid shows its camera tile.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picker = Robolectric.buildActivity(SelectMediaActivity::class.java, pickIntent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.list_image)!!
        // The tile must have a width, or the tap's centre would be wrong.
        waitFor("the camera tile") { grid.childCount > 0 && grid.getChildAt(0).width > 0 }
        tap(grid, grid.getChildAt(0))
        val camera = started(picker)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val shot = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 120, 200)) }
        // The camera result is written to the output URI the picker handed to the camera.
        picker.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { shot.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The camera's result carries no data; the picker reads the file it asked for.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null)
        assertTrue(picker.isFinishing)
        // The picker's result is passed to the login screen by hand, which then starts the crop.
        shadowOf(activity).receiveResult(pickIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val crop = started()!!
        assertEquals(UCropActivity::class.java.name, crop.component?.className)
        val source = activity.contentResolver.openInputStream(crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)!!)!!
            .use { BitmapFactory.decodeStream(it) }
        val output = crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // The centre square of the 240×160 shot: (240 − 160) / 2 = 40 from the left, full height.
        FileOutputStream(output.path!!).use { Bitmap.createBitmap(source, 40, 0, 160, 160).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))

        // Keys stored before this point, so the avatar's key is the single new one.
        val keysBefore = server.objectKeys()
        view<View>(R.id.text_right).performClick()
        waitFor("the set password screen") { shown(R.id.edit_password) }
        // Pressing next with no password is refused with a toast.
        view<View>(R.id.text_right).performClick()
        assertEquals(activity.getString(R.string.tips_set_password), ShadowToast.getTextOfLatestToast())
        type(R.id.edit_password, "newpass1")
        view<View>(R.id.text_right).performClick()
        waitForMain(tel)

        val avatar = (server.objectKeys() - keysBefore).single()
        // The server's profile holds the name, the sex from the dialog, the birthday, job, intro
        // and avatar key.
        assertEquals("Dora 2 1995-06-20 Painter Hello $avatar", server.profile(server.userIdByTel(tel)))
        // The stored avatar is exactly the cropped file.
        assertArrayEquals(File(output.path!!).readBytes(), server.`object`(avatar))
        // The password set at the end is the account's.
        val login = URL(server.baseUrl() + "user/login/pwd?area_code=86&tel=$tel&pwd=newpass1").openConnection() as HttpURLConnection
        // A reply whose code is 0 shows the new password logs in.
        assertTrue(login.apply { requestMethod = "POST" }.inputStream.bufferedReader().readText().startsWith("{\"code\":0,"))
    }

    @Test
    fun theRecreatedPersonInfoScreenHoldsOneForm() {
        val tel = "13900000041"
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        activity = screen.get()
        view<CheckBox>(R.id.text_agreement).performClick()
        requestCode(tel)
        typeCode(server.lastSmsCode(tel)!!)
        waitFor("the person info form") { shown(R.id.edit_name) }
        // Recreating the screen keeps the navigation state, so the form comes back.
        activity = screen.recreate().get()
        waitFor("the form again") { shown(R.id.edit_name) }
        val personInfo = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single()
        // The recreated form holds one child fragment, not a second stacked on the restored one.
        assertEquals(1, personInfo.childFragmentManager.fragments.size)
    }

    @Test
    fun passwordLoginAndAWrongPasswordRefusedWithTheServersMessage() {
        val tel = "13900000021"
        server.createUser(tel, "secret1", "Carol")
        open()
        view<View>(R.id.text_login_by_password).performClick()
        waitFor("the password screen") { shown(R.id.edit_password) }
        type(R.id.edit_phone, tel)
        type(R.id.edit_password, "wrong11")
        view<View>(R.id.btn_login).performClick()
        // The server's own message is shown as the toast.
        waitFor("the server's refusal") { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(BaseApplication.isLogin())
        // After the refusal, the screen stays open for another try.
        assertFalse(activity.isFinishing)

        type(R.id.edit_password, "secret1")
        view<View>(R.id.btn_login).performClick()
        waitForMain(tel)
    }

    @Test
    fun withTheAgreementUncheckedALoginGoesNoFurtherAndItsPagesOpen() {
        val tel = "13900000031"
        server.createUser(tel, "secret1", "Eve")
        // The activity is built only after the config has loaded, which the agreement links are
        // read from below.
        waitFor("the soft config") { AppConfig.softConfig != null }
        open(agree = false)
        type(R.id.edit_phone, tel)
        view<View>(R.id.btn_login).performClick()
        settle(300)
        assertEquals(activity.getString(R.string.privacy_tip), ShadowToast.getTextOfLatestToast())
        assertNull(server.lastSmsCode(tel))
        // The code boxes never appeared, so no code was requested.
        assertFalse(shown(R.id.edit_invite_code_1))

        view<View>(R.id.text_login_by_password).performClick()
        waitFor("the password screen") { shown(R.id.edit_password) }
        type(R.id.edit_phone, tel)
        type(R.id.edit_password, "secret1")
        // Reset so the check below cannot pass on the earlier toast.
        ShadowToast.reset()
        view<View>(R.id.btn_login).performClick()
        settle(300)
        assertEquals(activity.getString(R.string.privacy_tip), ShadowToast.getTextOfLatestToast())
        // The keyboard's Done on the password is held to the agreement too.
        ShadowToast.reset()
        view<EditText>(R.id.edit_password).onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle(300)
        assertEquals(activity.getString(R.string.privacy_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(BaseApplication.isLogin())
        // No login activity was started; only permission requests may have been skipped.
        assertNull(started())

        // The agreement's two links open the server's pages.
        val agreement = view<TextView>(R.id.text_agreement)
        val links = (agreement.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        val urls = links.map { span ->
            span.onClick(agreement)
            val page = started()!!
            assertEquals(WebViewActivity::class.java.name, page.component?.className)
            val web = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
            // The URL the page's WebView loaded.
            shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        }
        // Both links lead to the server's pages, protocol first and privacy second.
        assertEquals(listOf(server.baseUrl() + "page/protocol", server.baseUrl() + "page/privacy"), urls)
    }

    private fun tap(parent: View, child: View) {
        // The child's position within the parent, so the touch lands on the child's centre as the
        // parent sees it.
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        // Real uptime timestamps, with the UP 50 ms after the DOWN, so the parent reads the events
        // as a tap.
        val now = SystemClock.uptimeMillis()
        // Sent to the parent, so its touch handling routes the tap to the child.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle(50)
    }
}
