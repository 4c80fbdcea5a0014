/*
 * Shows the about screen: a title, the app name with its version, links to the protocol and
 * privacy pages, and the customer-service QQ and WeChat IDs. The two links take their URLs from
 * AppConfig.softConfig and open them in WebViewActivity. Each ID is a clickable span that shows a
 * confirm dialog. Confirming copies the ID to the clipboard and tries to launch the matching app's
 * launcher activity through copyAndOpenApp. initView looks up views, so it must run after
 * setContentView.
 */
package com.app.conversation.index

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.app.conversation.R
import com.app.conversation.base.AppConfig
import com.app.conversation.base.BaseActivity
import com.app.conversation.constant.ConstantValue
import com.app.conversation.utils.AlertDialogUtil

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initView()
    }

    private fun initView() {

        findViewById<TextView>(R.id.text_title).text = getString(R.string.title_about)
        // The app name and the package's versionName are joined with a "V" and no spaces between
        // them.
        findViewById<TextView>(R.id.text_version).text =
            getString(R.string.app_name) + "V" + packageManager.getPackageInfo(packageName, 0).versionName

        findViewById<TextView>(R.id.text_link).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.text_private_link).paint.flags = Paint.UNDERLINE_TEXT_FLAG

        findViewById<TextView>(R.id.text_link).setOnClickListener {
            // softConfig may still be null. isEmpty treats both null and "" as empty, so the tap
            // does nothing and the !! below only runs on a non-empty URL.
            val protocol = AppConfig.softConfig?.protocol
            if (!TextUtils.isEmpty(protocol)) {
                startActivity(
                    WebViewActivity.getIntent(
                        this@AboutActivity,
                        protocol!!
                    )
                )
            }
        }

        findViewById<TextView>(R.id.text_private_link).setOnClickListener {
            val privacy = AppConfig.softConfig?.privacy
            if (!TextUtils.isEmpty(privacy)) {
                startActivity(
                    WebViewActivity.getIntent(
                        this@AboutActivity,
                        privacy!!
                    )
                )
            }
        }

        // The ID is formatted into the string resource, and addSpan makes only that ID's text
        // clickable.
        var qqStr = getString(R.string.kefu_qq, ConstantValue.KEFU_QQ)
        var qqSpn = SpannableString(qqStr)
        qqSpn.addSpan(ConstantValue.KEFU_QQ) {

            val content = getString(R.string.copy_and_open_QQ )

            AlertDialogUtil.showConfirmDialog(
                this@AboutActivity ,
                content,
                confirm = {
                    val qqName = ComponentName(ConstantValue.QQ_PKG_NAME, ConstantValue.QQ_CLASS)
                    copyAndOpenApp(qqName, ConstantValue.KEFU_QQ)

                }
            )
        }
        findViewById<TextView>(R.id.tv_kefu_qq).text = qqSpn
        // Without LinkMovementMethod the TextView never forwards taps to the ClickableSpan.
        findViewById<TextView>(R.id.tv_kefu_qq).movementMethod = LinkMovementMethod()


        var wxStr = getString(R.string.kefu_wechat, ConstantValue.KEFU_WECHAT)
        var wxSpn = SpannableString(wxStr)
        wxSpn.addSpan(ConstantValue.KEFU_WECHAT) {
            val content = getString(R.string.copy_and_open_WeChat )
            AlertDialogUtil.showConfirmDialog(
                this@AboutActivity,
                content,
                confirm = {
                    val wxName =
                        ComponentName(ConstantValue.WECHAT_PKG_NAME, ConstantValue.WECHAT_CLASS)
                    copyAndOpenApp(wxName, ConstantValue.KEFU_WECHAT)

                }
            )

        }
        findViewById<TextView>(R.id.tv_kefu_wechat).text = wxSpn
        findViewById<TextView>(R.id.tv_kefu_wechat).movementMethod = LinkMovementMethod()


    }



    /**
     * The span covers only the first occurrence of content. For example, with "QQ: 12345" and
     * content "12345", the range is 4 to 9. If content is absent, indexOf returns -1 and setSpan
     * throws.
     */
    private fun SpannableString.addSpan(content: String, click: () -> Unit) {
        var start = toString().indexOf(content)
        var end = start + content.length
        setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    click.invoke()
                }

                // The span draws underlined, and no link colour is set here.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                }
            },
            start,
            end,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
    }


    /**
     * The value is copied to the clipboard before the launch is tried. If the target app is
     * missing or the launch fails, the exception is caught and printed, and the copied ID stays on
     * the clipboard.
     */
    fun copyAndOpenApp(
        componentName: ComponentName,
        value: String
    ) {
        val copy: ClipboardManager =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        copy.text = value
        val intent = Intent()
        // MAIN plus LAUNCHER with an explicit component starts the named app at its launcher
        // activity, in a new task.
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = componentName
        try {
            startActivityForResult(intent, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
