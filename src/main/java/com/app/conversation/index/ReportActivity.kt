/*
 * Shows a report screen by placing a UserReportFragment in the frame container of a shared layout.
 * The theme id and report type come from intent extras and are passed to the fragment. An optional
 * title is added to the header text, and the right-hand header button is hidden.
 */
package com.app.conversation.index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.constant.ParamsKey
import kotlinx.android.synthetic.main.activity_fragment.*

class ReportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        val fragment = supportFragmentManager.beginTransaction()
        val title = intent.getStringExtra(ParamsKey.title)
        // Elvis binds tighter than the comparison, so a null title counts as length 0. A title of
        // "abc" gives the report string, a space, then "abc".
        if (title?.length ?: 0 > 0) {
            text_title.text = getString(R.string.report) + " " + title
        } else {
            text_title.text = getString(R.string.report)
        }
        text_right.visibility = View.GONE
        // A missing theme id becomes an empty string and a missing type becomes 0.
        fragment.add(
            R.id.frame_container, UserReportFragment.newInstance(
                intent.getStringExtra(ParamsKey.theme_id) ?: "",
                intent.getIntExtra(ParamsKey.rtype, 0)
            )
        ).commit()
    }

    companion object {
        @Deprecated(message = "unuseful")
        fun intent(context: Context, uid: String): Intent {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra(ParamsKey.uid, uid)
            return intent
        }

        /**
         * Sets the three extras that onCreate reads. The title may be null, which shows only the
         * report string.
         */
        fun intent(context: Context, themeId: String, rType: Int, title: String?): Intent {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra(ParamsKey.theme_id, themeId)
            intent.putExtra(ParamsKey.rtype, rType)
            intent.putExtra(ParamsKey.title, title)
            return intent
        }
    }
}
