/*
 * Drives the jobs behind the me tab against the test server: profile edits, the QR card and its
 * save, the friend price and discoverability switch, footprint paging and deletion, wallet
 * withdrawals and token refresh, password change, log-out, account removal, cache clearing and the
 * about page's links. Each test starts from the screen a user would open. It feeds in by hand the
 * answers of outside screens such as the picker, the cropper and Alipay, then checks both the UI
 * and the server's recorded state. Small helpers read and type into views, run database queries
 * off the test thread, sign in again by password, and decode QR bitmaps with ZXing.
 */
package com.app.conversation.index

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.AuthTask
import com.app.conversation.AppTestBase
import com.app.conversation.R
import com.app.conversation.adapter.MyFootPrintAdapter
import com.app.conversation.base.AppConfig
import com.app.conversation.base.BaseApplication
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.login.LoginActivity
import com.app.conversation.login.LoginViewModel
import com.app.conversation.utils.UserUtil
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.yalantis.ucrop.UCrop
import okhttp3.OkHttpClient
import okhttp3.Request
import com.app.conversation.database.AppDatabase
import com.bumptech.glide.Glide
import java.util.concurrent.Executors
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** The jobs of the me tab, each from the screen that starts it, against the replacement server. */
class MeJobsTest : AppTestBase() {


    /**
     * Returns null when the view is absent, so waits can poll for a screen that has not been built
     * yet.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString()

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick()

    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id)!!.setText(s)

    /**
     * Runs the query on a new single-thread executor and blocks on get() for its answer, so the
     * database is never queried on the test thread itself.
     */
    private fun <T> onDatabase(query: (AppDatabase) -> T): T =
        Executors.newSingleThreadExecutor().submit<T> { query(AppDatabase.getInstance(BaseApplication.appContext)) }.get()

    /** Log-out ends with the guest's default chat shown again, reset in the background. */
    private fun waitForTheGuestsDefaultChat() = waitFor("the guest's default chat") {
        // The chat must be shown again (hide 0) and hold its three messages; a missing group makes
        // the first comparison false.
        onDatabase { it.groupDao.getGroup("0")?.hide == 0 && it.messageDao.getCount("0") == 3 }
    }

    /** Signs in and opens the me tab of the main screen. */
    private fun meTab(tel: String, name: String): MainActivity {
        signIn(tel, name)
        val main = open(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.radio_mine)!!.performClick()
        // Waiting for the name confirms the profile has arrived from the server before the test
        // goes on.
        waitFor("the profile on the me tab") { text(main, R.id.text_name) == name }
        return main
    }

    private fun passwordLogin(tel: String, pwd: String): RequestState.Status {
        // Clearing the stored token first makes each attempt a fresh sign-in rather than one
        // carried by the current session.
        UserUtil.clearUserToken()
        val vm = LoginViewModel()
        vm.loginByPassword(tel, pwd)
        // The wait goes on while there is no value yet or the status is Loading; any final status,
        // success or error, ends it.
        waitFor("the sign-in answer") { vm.loginResult.value?.status.let { it != null && it != RequestState.Status.Loading } }
        return vm.loginResult.value!!.status
    }

    private fun decodeQr(bitmap: Bitmap): String {
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // TRY_HARDER makes the reader spend more effort on the image. decode throws when no code
        // is found, which fails the test.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
    }

    private fun waitForLogin(main: MainActivity) = waitFor("the sign-in screen") {
        // Peeking leaves the recorded start in place, so repeated polls see the same intent.
        shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name
    }

    @Test
    fun anEditedNameAndAvatarComeBackFromTheServer() {
        val main = meTab("13800001201", "Before")
        click(main, R.id.iv_avatar)
        // The user page's intent is kept so its result can be delivered to the me tab at the end.
        val userPage = shadowOf(main).nextStartedActivity
        assertEquals(UserPageActivity::class.java.name, userPage.component?.className)

        // The user page's edit button passes the profile it shows, as the me tab cached it.
        val edit = open(EditPersonInfoActivity::class.java,
            Intent(main, EditPersonInfoActivity::class.java).putExtra(ParamsKey.userInfo, UserUtil.getUserInfo()))
        type(edit, R.id.edit_name, "After")
        // The avatar button starts a picker, whose answer is faked below with a 48×48 red PNG
        // written to the cache directory.
        click(edit, R.id.iv_avatar)
        val photo = File(edit.cacheDir, "picked.png")
        FileOutputStream(photo).use { out ->
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        // The picker's answer carries the file paths under select_result, and the app then starts
        // the crop screen from it.
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivity, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ParamsKey.select_result, arrayListOf(photo.path)))
        // The crop screen writes the square it cut to the output it was given.
        val crop = shadowOf(edit).nextStartedActivity
        val cropped = UCrop.getOutput(crop)!!
        // Copying the picked file as the crop keeps its bytes known, so the object the server
        // stores can be compared byte for byte at the end.
        photo.copyTo(File(cropped.path!!), overwrite = true)
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))
        // Saving needs an upload token kept in preferences, and the empty default means none has
        // arrived yet.
        waitFor("the storage token") { com.app.conversation.utils.SPUtils.get(ParamsKey.oss_token_file, ParamsKey.oss_token_value, "") != "" }
        settle(300)
        click(edit, R.id.text_right)
        waitFor("the saved profile") { edit.isFinishing }

        // Once the user page reports OK, the me tab is expected to show the new name.
        shadowOf(main).receiveResult(userPage, Activity.RESULT_OK, null)
        waitFor("the new name on the me tab") { text(main, R.id.text_name) == "After" }
        val avatar = UserUtil.getUserInfo()!!.avatar!!
        assertTrue(avatar, avatar.startsWith("club/"))
        // The server must hold the cropped bytes unchanged under the avatar key the profile now
        // names.
        assertArrayEquals(photo.readBytes(), server.`object`(avatar))
    }

    private fun openCard(tel: String, nickname: String): ShareMyQrCodeActivity {
        val main = meTab(tel, nickname)
        click(main, R.id.text_share_card)
        val card = open(ShareMyQrCodeActivity::class.java, shadowOf(main).nextStartedActivity)
        // The wait ends when a bitmap drawable has replaced whatever the image view showed before
        // the QR code was made.
        waitFor("the QR code") { card.findViewById<ImageView>(R.id.iv_qr_code)!!.drawable is BitmapDrawable }
        return card
    }

    @Test
    fun theQrCardDecodesToTheUsersCodeAndSavesAsAnImage() {
        val card = openCard("13800001202", "Card")
        val qr = decodeQr((card.findViewById<ImageView>(R.id.iv_qr_code)!!.drawable as BitmapDrawable).bitmap)
        // The QR text carries the share code after "share=". The server's decode endpoint maps it
        // back to a type and an id, which must be "user" and the signed-in user's id.
        val code = qr.substringAfter("share=")
        val answer = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "base/code/decode?code=$code").build()).execute()
        val decoded = JsonParser.parseString(answer.body()!!.string()).asJsonObject["data"].asJsonObject["decode"].asJsonObject
        assertEquals(listOf("user", server.userIdByTel("13800001202")), listOf(decoded["type"].asString, decoded["id"].asString))

        // Every share icon saves the card as an image (the share SDK can't share here).
        shadowOf(card.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(card, R.id.iv_weixin)
        // The card is written to the app's external pictures directory, and single() also checks
        // that exactly one file was saved there.
        val pictures = card.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        waitFor("the saved card") { ShadowToast.getTextOfLatestToast() == card.getString(R.string.qrcode_saved) }
        val saved = pictures.listFiles()!!.single()
        val bytes = saved.readBytes()
        // Decoding the saved file must give the same text as the card shown on screen.
        assertEquals(qr, decodeQr(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)))
    }

    @Test
    fun aPriceTheServerRefusesIsNotShownAsSaved() {
        val card = openCard("13800001221", "Pricey")
        val before = text(card, R.id.text_money_value)
        click(card, R.id.text_edit)
        // The next friend_me request is made to fail, and the price shown must stay as it was.
        server.failNext("user/profile/friend_me", 200)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_money)!!.setText("8.5")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm)!!.performClick()
        // The wait is on the exact toast text the app shows after the failed request.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "服务器繁忙，请稍后再试" }
        assertEquals(before, text(card, R.id.text_money_value))
    }

    @Test
    fun thePriceAndTheSwitchReachTheServer() {
        val me = signIn("13800001203", "Social")
        val social = open(SocialActivity::class.java)
        waitFor("the settings from the server") { text(social, R.id.text_money_value) == "￥1" }
        val switch = social.findViewById<Switch>(R.id.switch_find)!!
        assertTrue(switch.isChecked)
        // Showing the fetched state turns the switch on, which sends it back; let that land first.
        waitFor("the shown state's echo") { server.handled("user/profile/social") == 1 }
        // The click turns the switch off, so the server must then record the user as not
        // discoverable.
        switch.performClick()
        waitFor("the switch on the server") { !server.discoverable(me) }
        click(social, R.id.layout_edit)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_money)!!.setText("8.5")
        dialog.findViewById<View>(R.id.text_confirm)!!.performClick()
        // The typed 8.5 is stored as 850, a hundredfold, as with the wallet amounts below.
        waitFor("the price on the server") { server.friendPrice(me) == 850 }
        // Saving the price must not undo the switch turned off earlier.
        assertFalse(server.discoverable(me))
        // The screen sets RESULT_OK for its caller once its settings have changed.
        assertEquals(Activity.RESULT_OK, shadowOf(social).resultCode)
    }

    @Test
    fun aDeletedFootprintIsGone() {
        val me = signIn("13800001204", "Visitor")
        val owner = server.createUser("13800001214", "secret2", "Owner")
        // Twenty-two groups are created and each is visited in turn, so the last one created is
        // the newest footprint.
        val gids = (1..22).map { server.createGroup(owner, "Group $it", 0).also { gid -> server.visit(me, gid) } }
        val prints = open(MyFootPrintActivity::class.java)
        val list = prints.findViewById<RecyclerView>(R.id.list_data)!!
        val adapter = list.adapter as MyFootPrintAdapter
        // The first page holds at least 20 items, and scrolling to its last row loads the rest, 22
        // in all.
        waitFor("the first page") { adapter.itemCount >= 20 }
        list.scrollToPosition(adapter.itemCount - 1)
        waitFor("the next page") { adapter.itemCount == 22 }
        // Footprints are listed newest first, which is the creation order reversed.
        assertEquals(gids.reversed(), adapter.snapshot().items.map { it.gid })

        list.scrollToPosition(0)
        waitFor("the newest row") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_delete)!!.performClick()
        // An empty snapshot does not count, so the wait cannot pass while the list is between
        // loads.
        waitFor("the list without it") { adapter.snapshot().items.let { it.isNotEmpty() && it.none { f -> f.gid == gids.last() } } }
        // The remaining footprints keep their order. take(itemCount) allows for a reload holding
        // fewer than the 21 left, for example just a first page of 20.
        assertEquals(gids.reversed().drop(1).take(adapter.itemCount), adapter.snapshot().items.map { it.gid })
    }

    @Test
    fun aWithdrawalAboveTheBalanceIsRefusedAndOneWithinItIsRecorded() {
        val me = signIn("13800001205", "Wallet")
        // Balances are set in hundredths: 1000 shows as 10.
        server.setWalletBalance(me, 1000)
        val cash = open(CashActivity::class.java)
        waitFor("the balance") { text(cash, R.id.text_amount) == "10" }
        click(cash, R.id.text_right)
        waitFor("the withdraw screen") { cash.findViewById<View>(R.id.btn_withdraw) != null }

        // Alipay's answer for an authorisation the user gave.
        AuthTask.setNextResult(mapOf("resultStatus" to "9000", "memo" to "",
            "result" to "success=true&result_code=200&app_id=stub&auth_code=ab12cd&scope=kuaijie&user_id=2088000000000001"))
        // Binding starts Alipay's authorisation, which gets the stubbed answer set just above, and
        // the screen then names the bound account.
        click(cash, R.id.text_bind_account)
        waitFor("the bound account") { text(cash, R.id.text_bind_account)!!.startsWith("支付宝用户") }

        type(cash, R.id.edit_money, "20")
        click(cash, R.id.btn_withdraw)
        // 20 is above the balance of 10, so the app refuses without waiting on the server, and the
        // toast is checked at once.
        assertEquals(cash.getString(R.string.tips_vaild_cash_withdraw), ShadowToast.getTextOfLatestToast())
        type(cash, R.id.edit_money, "4.2")
        click(cash, R.id.btn_withdraw)
        waitFor("the withdrawal") { cash.isFinishing }
        // The typed 4.2 reaches the server as 420, leaving 1000 − 420 = 580.
        assertEquals(420, server.withdrawn(me))
        assertEquals(580, server.walletBalance(me))

        val again = open(CashActivity::class.java)
        waitFor("the withdrawal in the records") {
            again.findViewById<RecyclerView>(R.id.list_bills)!!.findViewHolderForAdapterPosition(0)
                ?.itemView?.findViewById<TextView>(R.id.text_money)?.text?.toString() == "-4.20"
        }
        // The 580 hundredths left show as 5.80, while the record above shows the withdrawal as
        // -4.20.
        assertEquals("5.80", text(again, R.id.text_amount))
    }

    @Test
    fun theWholeBalanceIsRefused() {
        server.setWalletBalance(signIn("13800001222", "Whole"), 420)
        val cash = open(CashActivity::class.java)
        // 420 hundredths show as 4.20, and asking for all of it gets the same refusal as asking
        // for more.
        waitFor("the balance") { text(cash, R.id.text_amount) == "4.20" }
        click(cash, R.id.text_right)
        waitFor("the withdraw screen") { cash.findViewById<View>(R.id.btn_withdraw) != null }
        type(cash, R.id.edit_money, "4.2")
        click(cash, R.id.btn_withdraw)
        assertEquals(cash.getString(R.string.tips_vaild_cash_withdraw), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anExpiredTokenOnTheWalletIsRefreshed() {
        val me = signIn("13800001209", "Expired")
        val before = UserUtil.getUserToken()!!.token.access_token
        server.expireAccessTokens(me)
        val cash = open(CashActivity::class.java)
        // The wallet request meets the expired token, and a new access token in storage shows that
        // a refresh took place.
        waitFor("a fresh token") { UserUtil.getUserToken()?.token?.access_token.let { it != null && it != before } }
        settle(300)
        // After the refresh, the screen shows the empty-wallet layout rather than failing.
        assertEquals(View.VISIBLE, cash.findViewById<View>(R.id.layout_empty_wallet)!!.visibility)
    }

    @Test
    fun aChangedPasswordSignsInAndTheOldOneDoesNot() {
        signIn("13800001206", "Secret")
        val account = open(ModifyPhoneAndPasswordActivity::class.java)
        // The shown phone keeps only its first three and last four digits.
        waitFor("the masked phone") { text(account, R.id.text_phone) == "138****1206" }
        click(account, R.id.layout_modify_password)
        waitFor("the password screen") { account.findViewById<View>(R.id.edit_password) != null }
        click(account, R.id.text_get_code)
        // The code the app asked the server to text is read straight from the server.
        waitFor("the texted code") { server.lastSmsCode("13800001206") != null }
        type(account, R.id.edit_code, server.lastSmsCode("13800001206")!!)
        type(account, R.id.edit_password, "brandnew9")
        click(account, R.id.text_right)
        waitFor("the password change") { account.isFinishing }

        assertEquals(RequestState.Status.Success, passwordLogin("13800001206", "brandnew9"))
        // The password used before the change is now refused.
        assertEquals(RequestState.Status.Error, passwordLogin("13800001206", "secret1"))
    }

    @Test
    fun logOutClearsTheTokenAndOpensLogin() {
        val main = meTab("13800001207", "Leaving")
        // While the user is signed in, the default chat is hidden (hide 1), and leaving must bring
        // it back.
        waitFor("the default chat hidden while signed in") { onDatabase { it.groupDao.getGroup("0")?.hide == 1 } }
        val account = open(ModifyPhoneAndPasswordActivity::class.java)
        click(account, R.id.btn_logout)
        waitForLogin(main)
        waitForTheGuestsDefaultChat()
        // On log-out the account screen finishes itself, and both the stored token and the login
        // state are cleared.
        assertTrue(account.isFinishing)
        assertNull(UserUtil.getUserToken())
        assertFalse(BaseApplication.isLogin())
    }

    @Test
    fun aDeletedAccountCanNoLongerSignIn() {
        val main = meTab("13800001208", "Gone")
        waitFor("the default chat hidden while signed in") { onDatabase { it.groupDao.getGroup("0")?.hide == 1 } }
        val account = open(ModifyPhoneAndPasswordActivity::class.java)
        waitFor("the masked phone") { text(account, R.id.text_phone) == "138****1208" }
        click(account, R.id.btn_remove_account)
        waitFor("the removal screen") { account.findViewById<View>(R.id.edit_code) != null }
        click(account, R.id.text_get_code)
        waitFor("the texted code") { server.lastSmsCode("13800001208") != null }
        type(account, R.id.edit_code, server.lastSmsCode("13800001208")!!)
        click(account, R.id.btn_remove_account)
        // Removal asks for confirmation in a dialog before it acts.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm)!!.performClick()
        waitForLogin(main)
        waitForTheGuestsDefaultChat()
        assertNull(UserUtil.getUserToken())
        // The server no longer knows the phone number, and a password sign-in with it fails.
        assertNull(server.userIdByTel("13800001208"))
        assertEquals(RequestState.Status.Error, passwordLogin("13800001208", "secret1"))
    }

    @Test
    fun clearingTheCacheEmptiesIt() {
        // Glide is one per process; the one an earlier test made still points at that test's files.
        Glide.tearDown()
        val dir = File(BaseApplication.appContext.cacheDir, "image_manager_disk_cache").apply { mkdirs() }
        // A 3 MiB file in the image disk-cache directory makes the settings screen report 3M.
        File(dir, "cached.0").writeBytes(ByteArray(3 * 1024 * 1024))
        val setting = open(SettingActivity::class.java)
        assertEquals("3M", text(setting, R.id.text_size))
        click(setting, R.id.layout_clear_cache)
        waitFor("the cleared cache") { text(setting, R.id.text_size) == "0M" }
        // The files must all be gone, while the directory itself may remain.
        assertEquals(emptyList<String>(), dir.listFiles().orEmpty().map { it.name })
    }

    @Test
    fun theAboutPageOpensTheSoftConfigsLinks() {
        // The about page's links come from the soft config fetched from the server, so the test
        // waits for that config first.
        waitFor("the soft config") { AppConfig.softConfig?.protocol != null }
        val about = open(AboutActivity::class.java)
        click(about, R.id.text_private_link)
        val page = shadowOf(about).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        // The privacy link opens in the in-app web view at the server's privacy page.
        assertEquals(server.baseUrl() + "page/privacy", page.getStringExtra(ParamsKey.url))
    }
}
