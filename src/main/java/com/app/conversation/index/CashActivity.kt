/*
 * Shows the cash screen layout, with a transparent status bar requested before the content view is
 * set.
 */
package com.app.conversation.index

import android.os.Bundle
import com.app.conversation.R
import com.app.conversation.base.BaseActivity

class CashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarTran(true)
        setContentView(R.layout.activity_cash)
    }
}
