/*
 * Hosts one UserPageFragment in frame_user_page and picks which newInstance overload to call from
 * the launching Intent's extras. The companion builds those intents: one with a uid and optional
 * friend info, one with a uid plus a type and source, and a push variant with cuid, puid and a
 * from_push flag. onCreate checks them in a fixed order: friend info first, then the push flag,
 * and otherwise the uid, type and source path.
 */
package com.app.conversation.index

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.bean.NewFriendInfo
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey

class UserPageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        isInitStatusBarColor = false
        super.onCreate(savedInstanceState)
        setStatusBarTran(true)
        setContentView(R.layout.activity_user_page)
        // After a recreation the fragment manager restores the page itself.
        if (savedInstanceState != null) return
        val friendInfo = intent.getParcelableExtra<NewFriendInfo>(ParamsKey.friendInfo)
        // Friend info wins even if from_push is also set, and only the uid extra is read alongside
        // it, with null becoming an empty string.
        if (friendInfo != null) {
            val uid = intent.getStringExtra(ParamsKey.uid) ?: ""
            supportFragmentManager.beginTransaction()
                .add(R.id.frame_user_page, UserPageFragment.newInstance(uid, friendInfo)).commit()
            return
        }
        var fragment: Fragment
        // The push branch reads cuid and puid rather than uid, so an intent from intentFromPush
        // never reaches the uid path.
        if (intent.getBooleanExtra(ParamsKey.from_push, false)) {
            val uid = intent.getStringExtra(ParamsKey.cuid) ?: ""
            val puid = intent.getStringExtra(ParamsKey.puid) ?: ""
            fragment = UserPageFragment.newInstance(uid, puid)
        } else {
            val uid = intent.getStringExtra(ParamsKey.uid) ?: ""
            // A missing mtype falls back to ADD_FRIEND_BY_CARD. For example, an intent from the
            // first intent overload without friend info lands here with that default type and an
            // empty mfrom.
            val mtype = intent.getIntExtra(ParamsKey.mtype, ConstantValue.ADD_FRIEND_BY_CARD)
            val mfrom = intent.getStringExtra(ParamsKey.mfrom) ?: ""
            fragment = UserPageFragment.newInstance(uid, mtype, mfrom)
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.frame_user_page, fragment).commit()
    }

    companion object {
        fun launch(context: Context, uid: String?, friendInfo: NewFriendInfo? = null) {
            context.startActivity(intent(context, uid, friendInfo))
        }

        /**
         * The uid may be null, and onCreate then turns it into an empty string. Friend info is
         * only put when non-null, so without it onCreate falls through to the non-push branch.
         */
        fun intent(context: Context, uid: String?, friendInfo: NewFriendInfo? = null): Intent {
            var intent = Intent(context, UserPageActivity::class.java)
            intent.putExtra(ParamsKey.uid, uid)
            if (friendInfo != null) {
                intent.putExtra(ParamsKey.friendInfo, friendInfo)
            }
            return intent
        }

        /**
         * Carries no friend info or push flag, so onCreate reaches the else branch and reads all
         * three extras.
         */
        fun intent(context: Context, uid: String, fromType: Int, from: String): Intent {
            val intent = Intent(context, UserPageActivity::class.java)
            intent.putExtra(ParamsKey.uid, uid)
            intent.putExtra(ParamsKey.mtype, fromType)
            intent.putExtra(ParamsKey.mfrom, from)
            return intent
        }

        /**
         * Sets no uid extra. The from_push flag set to true is what routes onCreate to the cuid
         * and puid branch.
         */
        fun intentFromPush(context: Context, cuid: String, puid: String): Intent {
            val intent = Intent(context, UserPageActivity::class.java)
            intent.putExtra(ParamsKey.cuid, cuid)
            intent.putExtra(ParamsKey.puid, puid)
            intent.putExtra(ParamsKey.from_push, true)
            return intent
        }
    }
}
