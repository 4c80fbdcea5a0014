/*
 * Shows the social settings screen: a switch for whether others can discover the user, and an
 * editable price shown in yuan. Both come from the view model's userDetail LiveData, which is
 * observed first and then loaded by getUserDetail. Both edit paths call updateSocial with the
 * switch state and the price in fen, so each change resends the other setting too. Editing the
 * price also changes the cached profile in place and sets RESULT_OK for the caller.
 */
package com.app.conversation.index

import android.app.Activity
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.activity.viewModels
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.utils.AlertDialogUtil
import com.app.conversation.utils.FyLog
import com.app.conversation.utils.toMoneyFormat
import com.app.conversation.utils.yuanString2Fen
import com.app.conversation.viewmodel.SocialViewModel

/**
 * 社交设置
 */
class SocialActivity : BaseActivity() {

    val socialViewModel: SocialViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social)

        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.text_title).text = getString(R.string.title_social)
        findViewById<RelativeLayout>(R.id.layout_edit).setOnClickListener {
            // The dialog is prefilled with the stored friend_me value run through toMoneyFormat,
            // and the lambda receives the entered yuan string.
            AlertDialogUtil.showEditMoneyDialog(
                this,
                socialViewModel.userDetail.value?.profile?.friend_me?.toMoneyFormat()
            ) {
                // Changing the held profile lets later switch toggles send the new price; when
                // userDetail is null the safe calls skip this.
                socialViewModel.userDetail.value?.profile?.friend_me = it.yuanString2Fen()
                findViewById<TextView>(R.id.text_money_value).text = "￥$it"
                val switch = findViewById<Switch>(R.id.switch_find)
                socialViewModel.updateSocial(
                    discoverMe = switch.isChecked,
                    payInFen = it.yuanString2Fen()
                )
                setResult(Activity.RESULT_OK)
            }
        }
        // Also fires when the observer sets isChecked, so loading the detail can send updateSocial
        // with the loaded values.
        findViewById<Switch>(R.id.switch_find).setOnCheckedChangeListener { _, isChecked ->
            val profile = socialViewModel.userDetail.value?.profile ?: run {
                FyLog.e(SocialActivity::class.java.simpleName, "user profile is null")
                return@setOnCheckedChangeListener
            }
            socialViewModel.updateSocial(
                discoverMe = isChecked,
                payInFen = profile.friend_me
            )
        }

        socialViewModel.userDetail.observe(this, {
            it?.let { userDetail ->
                findViewById<Switch>(R.id.switch_find).isChecked = userDetail.social?.discover_me == 1
                findViewById<TextView>(R.id.text_money_value).text =
                    "￥${userDetail.profile?.friend_me?.toMoneyFormat()}"
            }
        })
        // Runs after observe is registered, so the loaded detail fills the views.
        socialViewModel.getUserDetail()
    }
}
