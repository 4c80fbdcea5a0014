/*
 * Hosts the login flow and its agreement line. onCreate sends an already logged-in user to
 * MainActivity, starts location, makes the two agreement names in the text open their web pages,
 * and watches the nav host's fragments. The agreement line and tip show only while either of the
 * two login fragments is started. Those fragments call agreed() before they submit a login.
 */
package com.app.conversation.login

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.app.conversation.R
import com.app.conversation.base.AppConfig
import com.app.conversation.base.BaseActivity
import com.app.conversation.base.BaseApplication
import com.app.conversation.index.MainActivity
import com.app.conversation.index.WebViewActivity
import com.app.conversation.utils.LocationUtils
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initBarColor(R.color.white, true)
        // finish() does not return from onCreate, so location start and initView still run for a
        // user who is already logged in.
        checkIsLogin()
        LocationUtils.startLocation(this)
        initView()
    }

    override fun onBackButtonClick(view: View) {
        super.onBackButtonClick(view)
    }

    private fun checkIsLogin(){
        if(BaseApplication.isLogin()){
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun initView(){
        val app = getString(R.string.agreement_app)
        val private = getString(R.string.agreement_private)
        // Both names are formatted into one sentence, and addSpan later finds each name again in
        // that sentence with indexOf.
        val agreement = getString(R.string.tips_regist_agreement,app,private)
        val spannable = SpannableString(agreement)
        // A null protocol URL from the config still gives a link, and tapping it opens
        // WebViewActivity with "".
        addSpan(spannable,agreement,app, AppConfig.softConfig?.protocol)
        addSpan(spannable,agreement,private, AppConfig.softConfig?.privacy)
        text_agreement.text = spannable
        text_agreement.movementMethod = LinkMovementMethod()

        // The !! throws if the layout has no fragment with the nav_host id.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host)!!
        // The final true also reports fragments nested inside the destinations. The when matches
        // on simple class names, so only the two login fragments show the agreement.
        navHostFragment.childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                super.onFragmentStarted(fm, f)
                when (f.javaClass.simpleName){
                    LoginByPasswordFragment::class.java.simpleName,
                    LoginByVerifyCodeFragment::class.java.simpleName->{
                        text_agreement.visibility = View.VISIBLE
                        tv_auto_tip.visibility = View.VISIBLE
                    }
                    else ->{
                        text_agreement.visibility = View.GONE
                        tv_auto_tip.visibility = View.GONE
                    }
                }
            }
        }, true)
    }

    private fun  addSpan(spannableString: SpannableString, content: String, text: String, url : String?){
        // Only the first occurrence is linked. For example, with content "Agree to A and B" and
        // text "A", start is 0 and end is 1, because the "A" of "Agree" comes first.
        val start = content.indexOf(text)
        val end = start + text.length
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(WebViewActivity.getIntent(this@LoginActivity, url?: ""))
            }
            // super is not called, so the span only gets the bg_blue colour and not the default
            // link styling such as the underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@LoginActivity, R.color.bg_blue)
            }
        }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }


    // Reads the checked state of the agreement view itself, so the agreement text doubles as the
    // checkbox.
    fun agreed():Boolean = text_agreement.isChecked
}
