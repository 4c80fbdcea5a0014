/*
 * Drives the chat's media features end to end under Robolectric, against the server from
 * AppTestBase and a device media store seeded with real files. device runs before each test: it
 * grants storage, camera and audio permissions, installs DeviceMediaStore and creates DCIM/Camera,
 * where the tests write their files. A started activity is never launched by Robolectric, so each
 * test reads the intent from the shadow, opens that screen itself and passes results back with
 * receiveResult. The waitFor and settle calls pace the checks against uploads, socket traffic and
 * timers.
 */
package com.app.conversation.media

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.conversation.AppTestBase
import com.app.conversation.R
import com.app.conversation.bean.MessageBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.index.ChatActivity
import com.app.conversation.index.EditPersonInfoActivity
import com.app.conversation.index.MessageFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uk.co.senab.photoview.PhotoView
import java.io.File
import java.io.RandomAccessFile

class SendMediaTest : AppTestBase() {
    /**
     * Read again on every use, so it always returns the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Files written here are registered with DeviceMediaStore.add. Their absolute paths are what
     * the picker hands back.
     */
    private val camera = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")

    @Before
    fun device() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Has to come before any screen opens, or the pickers' media queries would have no
        // provider to reach.
        DeviceMediaStore.install()
        camera.mkdirs()
    }

    /**
     * Takes the first MessageFragment. It throws if the chat holds none, so call it only after the
     * chat is open.
     */
    private fun messages(chat: ChatActivity) =
        chat.supportFragmentManager.fragments.filterIsInstance<MessageFragment>().first().adapter.getData()

    private fun openChat(gid: String) =
        open(ChatActivity::class.java, ChatActivity.intent(app, gid))

    /** Taps the row at [position] of [list] as a finger would. */
    private fun tap(list: RecyclerView, position: Int) {
        // The row must already be laid out, which is why callers first wait until the view holder
        // is non-null.
        val child = list.findViewHolderForAdapterPosition(position)!!.itemView
        // itemView left and top are relative to the RecyclerView, so the centre is in the list's
        // own coordinates, matching what dispatchTouchEvent expects.
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Up comes 50 ms after down at the same point, so the gesture reads as a tap and not as a
        // drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun aPickedImageIsUploadedSentAsItsKeyAndShownFromTheServersDomain() {
        val me = signIn("13600000001", "Me")
        val friend = server.createUser("13600000002", "secret2", "Friend")
        val gid = server.makeFriends(friend, me)
        val photo = File(camera, "beach.jpg")
        // A real 64x48 JPEG, so the bytes stored by the server can be compared byte for byte with
        // the file.
        photo.outputStream().use { out ->
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { Canvas(this).drawColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.JPEG, 90, out)
        }
        DeviceMediaStore.add(photo, "image/jpeg")
        val chat = openChat(gid)
        // Waits for the socket login, so the message goes out over a live connection.
        waitFor("the WebSocket login") { server.isOnline(me) }

        chat.findViewById<View>(R.id.btn_expand)!!.performClick()
        chat.findViewById<View>(R.id.text_image)!!.performClick()
        // The picker is started for a result. The same intent opens it here, and its result is
        // later passed back to the chat by hand.
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(SelectMediaActivity::class.java.name, pick.intent.component?.className)
        val picker = open(SelectMediaActivity::class.java, pick.intent)
        val grid = picker.findViewById<RecyclerView>(R.id.list_image)!!
        // With one photo in the store the grid has two cells, and the photo sits at position 1
        // after the leading cell at 0.
        waitFor("the photo in the grid") { grid.adapter!!.itemCount == 2 && grid.findViewHolderForAdapterPosition(1) != null }
        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ib_select)!!.performClick()
        picker.findViewById<View>(R.id.text_done)!!.performClick()
        assertEquals(arrayListOf(photo.absolutePath), shadowOf(picker).resultIntent.getStringArrayListExtra(ParamsKey.select_result))
        // Hands the picker's code and intent back to the chat as its activity result, which starts
        // the send.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val sent = messages(chat).last()
        assertEquals(MessageBean.IMAGE_MESSAGE, sent.ctype)
        // RECEIVED comes only after the upload finishes and the server acknowledges the message,
        // so this waits up to 20 s.
        waitFor("the upload and its ack", 20_000) { sent.status == MessageBean.RECEIVED }
        val key = sent.data!!.attachName!!
        // The key in the message names the stored object, and that object holds exactly the picked
        // file's bytes.
        assertArrayEquals(photo.readBytes(), server.`object`(key))
        // The message the server kept refers to the upload by the same key under attach_name.
        assertTrue(server.messageContents(gid).last().contains("\"attach_name\":\"$key\""))

        // The friend sends the picture back: it shows from the storage's domain plus its key.
        server.sayMedia(friend, gid, MessageBean.IMAGE_MESSAGE, key)
        val list = chat.findViewById<RecyclerView>(R.id.list_message)!!
        // Waits until the newest message is the friend's and its row is laid out, so the click
        // below lands on that row.
        waitFor("the friend's picture") { messages(chat).size.let { n -> messages(chat)[n - 1].userId == friend && list.findViewHolderForAdapterPosition(n - 1) != null } }
        list.findViewHolderForAdapterPosition(messages(chat).size - 1)!!.itemView.performClick()
        val show = shadowOf(chat).nextStartedActivity
        // The viewer gets the media domain joined directly to the key, with nothing between them.
        assertEquals(server.mediaDomain() + key, show.getStringArrayListExtra(ParamsKey.select_list)!!.last())
        val viewer = open(ShowImageActivity::class.java, show)
        val pager = viewer.findViewById<ViewPager>(R.id.view_pager)!!
        // The pager opens on the tapped picture, which is last in the list it was given.
        assertEquals(show.getStringArrayListExtra(ParamsKey.select_list)!!.size - 1, pager.currentItem)
        // Done when the pager has built two pages and each one's layout_root holds a PhotoView.
        waitFor("the pictures in the viewer", 20_000) {
            pager.childCount == 2 && (0 until pager.childCount).all { i -> pager.getChildAt(i).findViewById<FrameLayout>(R.id.layout_root)!!.let { r -> (0 until r.childCount).any { r.getChildAt(it) is PhotoView } } }
        }
    }

    @Test
    fun aVideoShorterThanThreeSecondsIsRefused() {
        val me = signIn("13600000003", "Me")
        val friend = server.createUser("13600000004", "secret4", "Friend")
        val gid = server.makeFriends(friend, me)
        // Only the store rows carry durations and sizes. The file contents here are just
        // placeholder bytes.
        val short = File(camera, "short.mp4").apply { writeBytes(ByteArray(2048)) }
        // setLength makes a sparse file of 40 MiB plus one byte, 41943041 bytes, without writing
        // that data.
        val big = File(camera, "big.mp4").apply { RandomAccessFile(this, "rw").use { it.setLength(40L * 1024 * 1024 + 1) } }
        val good = File(camera, "good.mp4").apply { writeBytes(ByteArray(4096)) }
        // addedSec 3, 2, 1 puts the newest first: short at position 1, big at 2, good at 3, after
        // the cell at 0.
        DeviceMediaStore.add(short, "video/mp4", durationMs = 2_900, addedSec = 3)
        DeviceMediaStore.add(big, "video/mp4", durationMs = 10_000, addedSec = 2)
        // 3000 ms exactly is accepted while 2900 ms is refused, so three seconds itself passes the
        // limit.
        DeviceMediaStore.add(good, "video/mp4", durationMs = 3_000, addedSec = 1)
        val chat = openChat(gid)

        chat.findViewById<View>(R.id.btn_expand)!!.performClick()
        chat.findViewById<View>(R.id.text_video)!!.performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        // Drops the chat's picker intent from the queue, so it can't be mistaken later for a newer
        // start.
        shadowOf(chat).clearNextStartedActivities()
        val picker = open(SelectMediaActivity::class.java, pick.intent)
        val grid = picker.findViewById<RecyclerView>(R.id.list_media)!!
        // Four cells: the three videos and the leading cell at 0.
        waitFor("the videos in the grid") { grid.adapter!!.itemCount == 4 && grid.findViewHolderForAdapterPosition(3) != null }

        tap(grid, 1)
        assertEquals(picker.getString(R.string.tips_duration_too_short), ShadowToast.getTextOfLatestToast())
        tap(grid, 2)
        assertEquals(picker.getString(R.string.tips_too_larger_size), ShadowToast.getTextOfLatestToast())
        // Neither refused video started any activity.
        assertNull(shadowOf(picker).nextStartedActivity)
        tap(grid, 3)
        val play = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(VideoPlayActivity::class.java.name, play.component?.className)
        assertEquals(good.absolutePath, play.getStringExtra(ParamsKey.file_path))

        // Recorded: a press shorter than three seconds is thrown away, with no preview.
        System.setProperty("app.camera.video", good.absolutePath)
        tap(grid, 0)
        val recordIntent = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(RecordActivity::class.java.name, recordIntent.component?.className)
        shadowOf(picker).clearNextStartedActivities()
        val record = open(RecordActivity::class.java, recordIntent)
        val button = record.findViewById<View>(R.id.btn_record)!!
        // Down and up share event time 0, so the press lasts no time at all.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Gives any pending timers and callbacks 1.5 s to run before the checks.
        settle(1500)
        assertNull(shadowOf(record).nextStartedActivity)
        // No record_ file is left in the cache, so the short take was removed.
        assertTrue(record.cacheDir.listFiles()!!.none { it.name.startsWith("record_") })
    }

    @Test
    fun anImageWhoseUploadFailsLeavesTheChat() {
        val me = signIn("13600000005", "Me")
        val gid = server.makeFriends(server.createUser("13600000006", "secret6", "Friend"), me)
        val photo = File(camera, "refused.jpg").apply { writeBytes(ByteArray(1024)) }
        // The count before the chat opens, so the wait below sees a token request the chat made.
        val keys = server.handled("base/upload/oss_token")
        val chat = openChat(gid)
        waitFor("the storage key") { server.handled("base/upload/oss_token") > keys }
        // Revoked only after the app has fetched a key, so the upload is the step that gets
        // refused.
        server.revokeStorageKeys()
        chat.findViewById<View>(R.id.text_image)!!.performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        // Baseline, so only a toast shown after the send counts.
        val toasts = ShadowToast.shownToastCount()
        // The app may not hold the key yet, and then the upload fails at once, before the test looks.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(ParamsKey.select_result, arrayListOf(photo.absolutePath)))
        // Done once a new toast has appeared and no image message remains in the chat.
        waitFor("the refused image out of the chat, with why", 20_000) {
            ShadowToast.shownToastCount() > toasts && messages(chat).none { it.ctype == MessageBean.IMAGE_MESSAGE }
        }
    }

    @Test
    fun aNewTakeRightAfterATooShortOneIsKept() {
        // An existing file is named before the recorder opens, as in the recording step above.
        System.setProperty("app.camera.video", File(camera, "take.mp4").apply { writeBytes(ByteArray(4096)) }.absolutePath)
        val record = open(RecordActivity::class.java)
        val button = record.findViewById<View>(R.id.btn_record)!!
        // Every press uses event time 0. Only the settle calls between them make time pass.
        fun press(action: Int) = button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        press(MotionEvent.ACTION_DOWN)
        press(MotionEvent.ACTION_UP)
        // A very short gap, so the next press comes right after the take that was thrown away.
        settle(300)
        press(MotionEvent.ACTION_DOWN)
        // Holding for 3.5 s takes the press past three seconds before release.
        settle(3500)
        press(MotionEvent.ACTION_UP)
        // Safe calls let a missing start fail as a null mismatch instead of a
        // NullPointerException.
        assertEquals(RecordPreviewActivity::class.java.name, shadowOf(record).nextStartedActivityForResult?.intent?.component?.className)
    }

    @Test
    fun theImageViewerPickerAndProfileEditorRecreatedKeepOneFragment() {
        val viewer = Intent(app, ShowImageActivity::class.java)
            .putStringArrayListExtra(ParamsKey.select_list, arrayListOf(File(camera, "one.jpg").absolutePath))
        for (intent in listOf(viewer, SelectMediaActivity.getIntent(app, SelectMediaActivity.TYPE_SELECT_PHOTO),
                Intent(app, EditPersonInfoActivity::class.java))) {
            // setup brings the screen to resumed, and recreate then rebuilds it as a configuration
            // change would.
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().recreate()
            try {
                // Exactly one child in frame_container means the fragment was not added a second
                // time on recreation. The class name labels a failure.
                assertEquals(intent.component!!.className, 1, screen.get().findViewById<FrameLayout>(R.id.frame_container)!!.childCount)
            } finally {
                // Tears the screen down even when the check fails, so the next intent starts
                // clean.
                screen.pause().stop().destroy()
            }
        }
    }
}
