/*
 * Hosts the add-friend flow. It reads the target puid from the launching intent and asks
 * AddFriendViewModel for the distance to that user. When addFriendBean delivers, it places either
 * the paid or the plain request fragment into frame_container, passing along puid, source type and
 * source id from the same intent.
 */
package com.app.conversation.index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.viewmodel.AddFriendViewModel
import org.koin.android.viewmodel.ext.android.viewModel

class AddFriendActivity : BaseActivity() {
    /**
     * Resolved through Koin and scoped to this activity.
     */
    val viewModel: AddFriendViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)
        initView()
    }

    private fun initView() {
        val titleView = findViewById<TextView>(R.id.text_title)
        titleView.text = getString(R.string.title_add_friend)

        // Without a puid extra no request is made here, so addFriendBean gets nothing from this
        // screen and the container stays empty.
        val puidIntent = intent.getStringExtra(ParamsKey.puid)
        if (puidIntent != null) {
            viewModel.addFriendDistance(puidIntent)
        }
        // A fragment already in frame_container (one restored after a recreation) stays, and the
        // result is not shown again.
        viewModel.addFriendBean.observe(this, Observer {
            if (supportFragmentManager.findFragmentById(R.id.frame_container) != null) return@Observer
            // A distance above 50 shows the paid request screen instead of the plain one
            if (it.distance > 50){
                // A missing puid or mfrom becomes an empty string, and a missing mtype falls back
                // to ADD_FRIEND_BY_CARD. For example, a distance of 51 lands here.
                supportFragmentManager.beginTransaction().add(R.id.frame_container,AddFriendPayFragment.newInstance(this.intent.getStringExtra(ParamsKey.puid)?:"",
                        this.intent.getIntExtra(ParamsKey.mtype,ConstantValue.ADD_FRIEND_BY_CARD),
                        this.intent.getStringExtra(ParamsKey.mfrom)
                        ?:""))
                        .commit()
            }else{
                // A distance of exactly 50 or less, such as 50, lands here.
                supportFragmentManager.beginTransaction().add(R.id.frame_container,AddFriendFragment.newInstance(this.intent.getStringExtra(ParamsKey.puid)?:"",
                        this.intent.getIntExtra(ParamsKey.mtype,ConstantValue.ADD_FRIEND_BY_CARD),
                        this.intent.getStringExtra(ParamsKey.mfrom)
                        ?:""))
                        .commit()
            }
        })
    }

    companion object {
        @Deprecated("")
        fun launch(context: Context, uid: String) {
            val intent = Intent(context, AddFriendActivity::class.java)
            intent.putExtra(ParamsKey.puid, uid)
            context.startActivity(intent)
        }

        /**
         * Returns the intent without starting it, so the caller can start it for a result.
         * AddFriendFragment sets RESULT_OK before finishing.
         */
        fun intent(context: Context,puid:String,fromType:Int,fromId:String): Intent {
            val intent = Intent(context, AddFriendActivity::class.java)
            intent.putExtra(ParamsKey.puid, puid)
            intent.putExtra(ParamsKey.mtype,fromType)
            intent.putExtra(ParamsKey.mfrom,fromId)
            return intent
        }
    }
}
