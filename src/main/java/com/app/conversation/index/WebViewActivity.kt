/*
 * Shows one web page in an embedded WebView, taking its address, an optional header title and a
 * flag for returning to MainActivity from the launching intent or from saved state. getIntent
 * builds that intent, and onCreate reads it through initData before initView configures the view
 * and calls loadUrl, so the fields are filled before loading. Both back paths step back through
 * the page history and call close only when no earlier page remains. onSaveInstanceState writes
 * the same three keys that initData reads.
 */
package com.app.conversation.index

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.constant.ParamsKey
import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity: BaseActivity() {

    // Stays empty when neither the intent nor saved state has a bundle, and becomes null when the
    // bundle lacks the url key.
    private var url:String? =""

    private var mTitle:String?=""

    // When true, close starts MainActivity before finishing this activity.
    private var finishToHome = false

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        initData(savedInstanceState)
        initView()
    }

    private fun initData(savedInstanceState: Bundle?) {
        var bundle:Bundle? = null
        // Intent extras take priority, because a recreated activity keeps its original intent;
        // savedInstanceState is read only when the intent carries no extras.
        if (intent.extras != null){
            bundle = intent.extras
        }else {
            bundle = savedInstanceState
        }
        if (bundle!= null){
            url = bundle.getString(ParamsKey.url)
            mTitle = bundle.getString(ParamsKey.title)
            // A missing key yields false, so callers that omit the flag just finish.
            finishToHome = bundle.getBoolean(ParamsKey.finish,false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ParamsKey.url,url)
        outState.putString(ParamsKey.title,mTitle)
        outState.putBoolean(ParamsKey.finish,finishToHome)
    }

    companion object{
        /**
         * title defaults to empty, which lets onReceivedTitle fall back to the page's own title.
         */
        fun getIntent(context: Context?,url:String,title:String="",finishToHome:Boolean = false):Intent{
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(ParamsKey.title,title)
            intent.putExtra(ParamsKey.url,url)
            intent.putExtra(ParamsKey.finish,finishToHome)
            return intent
        }
    }



    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // Together with the next line, the page is laid out at its viewport width and zoomed out
        // to fit the screen width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.loadsImagesAutomatically = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSavePassword(false)
        webSettings.setSaveFormData(false)
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setGeolocationEnabled(true)
        // Geolocation data is kept under the app's private files directory.
        webSettings.setGeolocationDatabasePath(filesDir.path)
        webSettings.builtInZoomControls = false
        webView.webChromeClient = MyWebChromeClient()
        webView.webViewClient = MyWebViewClient()
        webView.loadUrl(url)
    }



    private class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(webView: WebView?, url: String?) {
            super.onPageFinished(webView, url)
        }

        override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(webView, errorCode, description, failingUrl)
        }
    }

    // Inner so it can read the activity's mTitle and text_title.
    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(webView: WebView?, newProgress: Int) {
            super.onProgressChanged(webView, newProgress)
        }

        override fun onReceivedTitle(webView: WebView?, title: String?) {
            super.onReceivedTitle(webView, title)
            // A title passed in by the caller takes precedence over the page's own title
            if (TextUtils.isEmpty(mTitle)) {
                text_title.text = title
            } else {
                text_title.text = mTitle
            }
        }
    }

    override fun onBackButtonClick(view: View) {
        // The header back button and the system back key share this history-first rule.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            close()
        }
    }


    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            close()
        }
    }

    override fun onDestroy() {
        val web = webView
        (window.decorView as ViewGroup).removeAllViews()
        // Destroyed once detached, so its page, timers and scripts stop here.
        web.destroy()
        // The base class is notified only after the WebView has been torn down.
        super.onDestroy()
    }

    // Called by both back paths once the WebView has no history left.
    fun close() {
        if (finishToHome){
            startActivity(Intent(this,MainActivity::class.java))
        }
        finish()
    }
}
