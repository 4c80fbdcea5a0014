/*
 * Shows a card with a QR code for either a user profile or a group, taken from the launching
 * intent. For a user, the card also shows a money amount that can be edited and sent to the
 * server. Each QR bitmap is built on a background dispatcher, and the views are filled in on the
 * main thread. Tapping the card draws it into a bitmap and opens the share board. Each of the five
 * icons asks for storage permission, then writes that card bitmap to an image file on IO.
 */
package com.app.conversation.index

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.GroupBean
import com.app.conversation.bean.UserInfoBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.UserApi
import com.app.conversation.image.ImageClient
import com.app.conversation.share.ShareManager
import com.app.conversation.utils.AlertDialogUtil
import com.app.conversation.utils.FileUtils
import com.app.conversation.utils.PermissionUtils
import com.app.conversation.utils.PixelUtil
import com.app.conversation.utils.ToastUtil
import com.app.conversation.utils.UserUtil
import com.app.conversation.utils.mediaUrl
import com.app.conversation.utils.toMoneyFormat
import com.app.conversation.utils.yuanString2Fen
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import com.yzq.zxinglibrary.encode.CodeCreator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareMyQrCodeActivity : BaseActivity(), View.OnClickListener {

    /**
     * The screen is filled in only from intent extras, so initView runs right after the layout is
     * set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_my_card)
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.divider_bottom).visibility = View.GONE
        // Sizes the avatar height, and later the group QR code, from the screen width minus 68dp;
        // on a 1080-pixel screen where 68dp comes to 204 pixels, this gives 876.
        val width = BaseApplication.mScreenWidth - PixelUtil.dp2px(this, 68)
        findViewById<ImageView>(R.id.iv_avatar).layoutParams.height = width
        // A missing or differently typed extra yields null, which skips the whole user branch.
        val userInfo: UserInfoBean? = intent.getParcelableExtra(ParamsKey.userInfo)
        if (userInfo != null) {
            // Encoding the QR code and decoding the launcher icon as its logo run off the main
            // thread; views are touched only inside the Main block.
            lifecycleScope.launch(Dispatchers.Default) {
                // A user QR code is a fixed 80dp square, unlike the group code, which uses the
                // screen-derived width.
                val reSize = PixelUtil.dp2px(applicationContext, 80)
                val bitmap = CodeCreator.createQRCode(
                    userInfo.qr,
                    reSize,
                    reSize,
                    BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                )
                withContext(Dispatchers.Main) {
                    findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(bitmap)
                    findViewById<TextView>(R.id.text_job).text = userInfo.job
                    findViewById<TextView>(R.id.text_name).text = userInfo.nickname
                    // The avatar loads only for a non-null, non-empty value; otherwise the image
                    // view keeps whatever the layout gives it.
                    if (userInfo.avatar != null && userInfo.avatar!!.isNotEmpty()) {
                        ImageClient.with(this@ShareMyQrCodeActivity)
                            .showImage(
                                userInfo.avatar?.mediaUrl(),
                                findViewById<ImageView>(R.id.iv_avatar)
                            )
                    }
                    findViewById<TextView>(R.id.text_money_value).text =
                        "￥" + userInfo.friend_me.toMoneyFormat()
                    findViewById<TextView>(R.id.text_edit).setOnClickListener {
                        // The dialog is seeded with the amount from the intent's profile,
                        // formatted as shown, and hands back the entered text as mstr.
                        AlertDialogUtil.showEditMoneyDialog(
                            this@ShareMyQrCodeActivity,
                            userInfo.friend_me.toMoneyFormat()
                        ) { mstr ->
                            val shown = findViewById<TextView>(R.id.text_money_value).text
                            findViewById<TextView>(R.id.text_money_value).text = "￥${mstr}"

                            // The label shows the new amount before the request is sent, and
                            // the old one again if the request fails.
                            lifecycleScope.launch {
                                // The request carries the current user code and the entered amount
                                // converted with yuanString2Fen; the same conversion is written to
                                // the cached profile on success, so server and cache get the same
                                // value.
                                val map = mutableMapOf<String, Any>(
                                    ParamsKey.ucode to BaseApplication.userCode,
                                    ParamsKey.friend_me to mstr.yuanString2Fen()
                                )
                                // A new Retrofit service is created for each edit; headers and
                                // params below are both built from this one map.
                                val userApi = NetClient.getRetrofit().create(UserApi::class.java)
                                // enqueue returns at once, and the result arrives later through
                                // HttpCallback, so the coroutine itself does not wait.
                                userApi.setUserProfilePay(
                                    HttpParams.getHeader(map),
                                    HttpParams.getParams(map, null)
                                ).enqueue(object : HttpCallback<Any>() {
                                    override fun onSuccess(data: Any?) {
                                        // The local profile is updated only when a cached one
                                        // exists; if getUserInfo returns null, nothing is stored
                                        // locally.
                                        UserUtil.getUserInfo()?.let { userData ->
                                            userData.friend_me = mstr.yuanString2Fen()
                                            UserUtil.saveUserInfo(userData)
                                        }
                                    }

                                    override fun onError(t: Throwable) {
                                        // Not saved: the label goes back to the amount it showed.
                                        findViewById<TextView>(R.id.text_money_value).text = shown
                                    }

                                })
                            }
                        }
                    }
                }
            }
        }

        // The group branch is independent of the user branch and runs whenever a group_info extra
        // is present.
        intent.getParcelableExtra<GroupBean>(ParamsKey.group_info)?.let { mData ->
            lifecycleScope.launch(Dispatchers.Default) {
                // The code text comes from its own qrcode extra rather than from the group object,
                // and may be null.
                val codeStr = intent.getStringExtra(ParamsKey.qrcode)
                val bitmap = CodeCreator.createQRCode(
                    codeStr,
                    width,
                    width,
                    BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                )
                withContext(Dispatchers.Main) {
                    findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(bitmap)
                    findViewById<TextView>(R.id.text_name).text = mData.gname
                    findViewById<TextView>(R.id.text_job).text =
                        this@ShareMyQrCodeActivity.getString(R.string.title_open_conversation)
                    ImageClient.with(this@ShareMyQrCodeActivity)
                        .showImage(
                            mData.avatar?.mediaUrl(),
                            findViewById<ImageView>(R.id.iv_avatar)
                        )

                    findViewById<TextView>(R.id.text_tips2).text =
                        this@ShareMyQrCodeActivity.getString(R.string.tips_group_share)

                    // Group cards hide the friend tip, the money label and the edit button,
                    // because amount editing applies only to user cards.
                    findViewById<TextView>(R.id.tips_add_friend).visibility = View.GONE
                    findViewById<TextView>(R.id.text_money_value).visibility = View.GONE
                    findViewById<TextView>(R.id.text_edit).visibility = View.GONE

                }
            }
        }

        // Sharing uses a snapshot of the card as it currently looks, drawn on the main thread at
        // tap time.
        findViewById<CardView>(R.id.card_code).setOnClickListener {
            val bitmap = createSaveBitmap()
            ShareManager.openShareBoard(this, bitmap)
        }

        // All five icons route to onClick below.
        findViewById<ImageView>(R.id.iv_qq).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_weibo).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_weixin).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_circle).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_download).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to the share SDK so that share flows it started can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The bitmap takes the card's current laid-out size, so this must run after layout; a zero
     * width or height makes createBitmap throw.
     */
    fun createSaveBitmap(): Bitmap {
        val bitmap: Bitmap = Bitmap.createBitmap(
            findViewById<CardView>(R.id.card_code).width,
            findViewById<CardView>(R.id.card_code).height,
            Bitmap.Config.ARGB_8888
        )
        var canvas: Canvas = Canvas(bitmap)
        // Drawing copies the card's current appearance, including its corner radius and the values
        // set in initView.
        findViewById<CardView>(R.id.card_code).draw(canvas)
        return bitmap
    }

    private fun saveQrCode() {
        PermissionUtils.requestPermissions(
            this@ShareMyQrCodeActivity,
            object : PermissionUtils.PermissionSuccessCallback {
                override fun callback() {
                    // Corners are made square before the snapshot so the saved image has no
                    // rounded edges; the radius is not restored, so the card stays square on
                    // screen afterwards.
                    findViewById<CardView>(R.id.card_code).radius = 0f
                    // The card is drawn here on the main thread; only the file work runs on IO.
                    val bitmap = createSaveBitmap()
                    lifecycleScope.launch(Dispatchers.IO) {
                        // FileUtils picks the target path, writes the bitmap there, then asks for
                        // a media scan so the image shows up in the gallery.
                        val imgUrl = FileUtils.getImageFileSavePath()
                        FileUtils.saveBitmapToFile(bitmap, imgUrl)
                        FileUtils.sendFileScanner(imgUrl)
                        withContext(Dispatchers.Main) {
                            ToastUtil.showDef(
                                this@ShareMyQrCodeActivity.getString(
                                    R.string.qrcode_saved
                                )
                            )
                            // The analytics event is logged only after the file has been written
                            // and the toast shown.
                            MobclickAgent.onEvent(this@ShareMyQrCodeActivity, "share_a")
                        }
                    }
                }

            },
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The share-platform icons and the download icon all lead to the same save action.
            R.id.iv_qq, R.id.iv_weibo, R.id.iv_weixin, R.id.iv_circle, R.id.iv_download -> {
                saveQrCode()
            }
        }
    }
}
