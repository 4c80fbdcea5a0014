/*
 * Hosts a group chat screen. onCreate builds the view from the intent extras, attaches an observer
 * to group details, schedules the socket start and registers with EventBus; onDestroy unregisters
 * it. initView adds a MessageFragment for the group id and, when a GroupBean was passed, styles
 * the header through initTitle. The observer calls initTitle again on each groupDetails emission,
 * so the header follows the newest data. The companion builds intents carrying either a parcelable
 * GroupBean or a bare gid, and initView reads whichever one is present.
 */
package com.app.conversation.index

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.bean.GroupBean
import com.app.conversation.bean.event.LeaveGroupEvent
import com.app.conversation.constant.BaseConfigKey
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.viewmodel.GroupSettingViewModel
import com.app.conversation.websocket.WebSocketClient
import kotlinx.android.synthetic.main.activity_chat.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ChatActivity : BaseActivity() {
    private val groupViewModel: GroupViewModel by viewModel()
    private val groupSettingViewModel: GroupSettingViewModel by viewModel()
    private val client: WebSocketClient by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate runs, so the value is already in place for anything the
        // base class does there.
        isInitStatusBarColor = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        initView()

        initViewModel()

        startSocket()

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        // The GroupBean's gid takes precedence over the gid extra, and an empty string is used if
        // neither is present. For example, an intent from intent(context, "42") has no GroupBean,
        // so the fragment gets "42".
        var group = intent?.extras?.getParcelable<GroupBean>(ParamsKey.group_info)
        val gid = intent.extras?.getString(ParamsKey.gid) ?: ""
        val fragment = MessageFragment.newInstance(group?.gid ?: gid)
        // A recreated screen already has its restored fragment.
        if (supportFragmentManager.findFragmentById(R.id.frame_container) == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.frame_container,
                fragment
            ).commit()
        }
        group?.let { initTitle(it) }
    }

    fun initTitle(group: GroupBean) {
        // Private groups get an accent-coloured header with a white title and flag. All other
        // groups get a white bar with gname as the title.
        if (group.gtype == ConstantValue.GROUP_PRIVATE) {
            initBarColor(R.color.colorAccent, true)
            ic_back.setImageResource(R.drawable.ic_back)
            text_title.setTextColor(Color.WHITE)
            text_flag.text = "私"
            text_flag.setBackgroundResource(R.drawable.bg_rect_corner_white_alpha3)
            text_flag.setTextColor(Color.WHITE)
            layout_head_view.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
            text_title.text = group.showName()
        } else {
            text_title.text = group.gname
            initBarColor(R.color.white, true)
            ib_right.setImageResource(R.drawable.ic_bar_more)
            // ib_right is only made visible and clickable here, so for the system group it keeps
            // whatever visibility the layout gives it.
            if (group.gid != BaseConfigKey.SYSTEM_GROUP_ID) {
                ib_right.visibility = View.VISIBLE
                ib_right.setOnClickListener { _ ->
                    val gid = if (group.gid != null) group.gid else ""
                    GroupSettingActivity.launch(this, gid ?: "")
                }
            }
        }
    }

    private fun initViewModel() {
        // Each emission restyles the header and, for private groups, rebinds the notify checkbox
        // to the newest group data.
        groupViewModel.groupDetails.observe(this, Observer {
            initTitle(it.group_info)
            if (it.group_info.gtype == ConstantValue.GROUP_PRIVATE) {
                checkbox_right.setButtonDrawable(R.drawable.checkbox_notify)
                checkbox_right.visibility = View.VISIBLE
                // A message_set of 1 is shown as checked.
                checkbox_right.isChecked = it.member_info.message_set == 1
                // Checked sends 3 and unchecked sends 1 for this group's gid. Each emission
                // replaces the listener with one that captures the latest data.
                checkbox_right.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked)
                        groupSettingViewModel.setGroup(it.group_info.gid, 3)
                    else groupSettingViewModel.setGroup(it.group_info.gid, 1)
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun leaveGroupEvent(leaveGroupEvent: LeaveGroupEvent) {
        finish()
    }

    private fun startSocket() {
        // The coroutine is tied to the lifecycle, so if the activity is destroyed within the 1000
        // ms delay, initSocket is never called.
        lifecycleScope.launch {
            delay(1000)
            client.initSocket()
        }

    }

    companion object {
        /**
         * Passing a GroupBean lets the header be styled at once. With only a gid, the header is
         * styled only when groupDetails emits.
         */
        fun launch(context: Context, group: GroupBean) {
            val bundle = Bundle()
            bundle.putParcelable(ParamsKey.group_info, group)
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        fun launch(context: Context, gid: String) {
            context.startActivity(intent(context, gid))
        }

        /**
         * Kept separate from launch so callers can obtain the intent without starting the
         * activity.
         */
        fun intent(context: Context, gid: String): Intent {
            val bundle = Bundle()
            bundle.putString(ParamsKey.gid, gid)
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
    }
}
