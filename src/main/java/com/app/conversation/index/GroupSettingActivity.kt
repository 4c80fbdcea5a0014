/*
 * Shows the settings screen of the group whose id arrives in the launching intent. Group details
 * are fetched through the view model, and the details observer fills in the header, description,
 * three avatar strips, the push switch and the join/follow action button. Join, leave and push
 * results come back on their own LiveData, and each either redraws the action button, reloads the
 * details or reverts the switch. All requests share one loading dialog, shown on Loading and
 * dismissed on Success or Error. Adding members goes through the contact chooser and comes back in
 * onActivityResult under ADD_MEMBER.
 */
package com.app.conversation.index

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.R
import com.app.conversation.adapter.UserAvatarAdapter
import com.app.conversation.base.BaseActivity
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.ContactBean
import com.app.conversation.bean.SimpleGroupBean
import com.app.conversation.bean.UserInfoBean
import com.app.conversation.bean.event.LeaveGroupEvent
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.login.LoginActivity
import com.app.conversation.repo.ChatRepository
import com.app.conversation.repo.GroupRepository
import com.app.conversation.utils.OnLoginViewListener
import com.app.conversation.utils.loadUserAvatar
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.GroupSettingViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import kotlinx.android.synthetic.main.activity_group_setting.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.java.KoinJavaComponent.inject

class GroupSettingActivity : BaseActivity() {

    val viewModel by viewModels<GroupSettingViewModel>()

    /**
     * One dialog for every request on this screen, created on first use so the activity context is
     * ready by then.
     */
    val loadingDialog by lazy {
        LoadingDialog(this)
    }

    /**
     * Read once from the extras and reused for every request; a missing extra falls back to an
     * empty string rather than null.
     */
    val gid by lazy {
        intent.extras?.getString(ParamsKey.gid) ?: ""
    }

    /**
     * Request code for the contact chooser, checked again in onActivityResult.
     */
    private val ADD_MEMBER = 17

    companion object {
        /**
         * The key written here has to match the one the gid property reads, or the screen loads
         * with no group id.
         */
        fun launch(context: Context, gid: String) {
            val bundle = Bundle()
            bundle.putString(ParamsKey.gid, gid)
            val intent = Intent(context, GroupSettingActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_setting)
        initView()
    }

    private fun initView() {
        /**
         * 获取会话详情并显示
         */
        viewModel.groupDetails.observe(this) {
            when (it.status) {
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    it.data?.run {
                        text_right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_scan, 0, 0, 0)
                        text_right.setTextColor(ContextCompat.getColor(this@GroupSettingActivity, R.color.colorAccent))
                        // The join level alone picks the lock icon, the label, and whether the
                        // top-right button reads as invite-share or plain share.
                        if (group_info?.alevel == ConstantValue.GROUP_JOIN_NO_LIMIT) {
                            text_is_private.text = getString(R.string.text_no_limit_group)
                            text_is_private.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlock, 0, 0, 0)
                            text_right.text = getString(R.string.text_invite_share)
                        } else {
                            text_is_private.text = getString(R.string.text_limit_group)
                            text_is_private.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock, 0, 0, 0)
                            text_right.text = getString(R.string.text_share)
                        }
                        text_right.setOnClickListener {
                            // With no QR code from the server the tap does nothing, so the share
                            // screen never opens without one.
                            if (!qr.isNullOrEmpty()) {
                                val intent = Intent(this@GroupSettingActivity, ShareMyQrCodeActivity::class.java)
                                intent.putExtra(ParamsKey.group_info, group_info)
                                intent.putExtra(ParamsKey.qrcode, qr)
                                startActivity(intent)
                            }
                        }
                        text_group_desc.text = if (TextUtils.isEmpty(group_info?.info))
                            getString(R.string.tips_no_desc)
                        else
                            group_info?.info
                        // Only the group owner, whose uid matches the logged-in user id, sees the
                        // entry to the open-conversation settings.
                        text_private_setting.visibility = if (group_info?.uid == BaseApplication.userId) View.VISIBLE else View.GONE
                        text_private_setting.setOnClickListener {
                            val intent = Intent(this@GroupSettingActivity, OpenConversationActivity::class.java)
                            val bundle = Bundle()
                            // Only the fields that SimpleGroupBean takes are copied over; if
                            // group_info is null the parcelable put in the bundle is null.
                            bundle.putParcelable(ParamsKey.group_info, group_info?.run { SimpleGroupBean(gid, gname, info, avatar, alevel, dtype) })
                            intent.putExtras(bundle)
                            startActivity(intent)
                        }
                        iv_group_avatar.loadUserAvatar(group_info?.avatar)
                        text_group_name.text = group_info?.gname
                        //添加 加号
                        join?.also {
                            if (user?.status == ConstantValue.STATUS_JOIN) {
                                if (it.size < 5) {
                                    it.add(UserInfoBean())
                                } else {
                                    it.add(4, UserInfoBean())
                                }
                            }
                        }
                        // Each strip shows at most five avatars, while its header shows the full
                        // count from the server, so the two can differ.
                        initListView(list_member, text_num_member, getString(R.string.format_join_group, join_count), join?.take(5))
                        initListView(list_follow, text_follow, getString(R.string.format_follow_group, follow_count), follow?.take(5))
                        initListView(list_footprint, text_footprint, getString(R.string.format_footprint, pug_count), pug?.take(5))
                        text_num_member.setOnClickListener {
                            GroupMemberActivity.launch(this@GroupSettingActivity, gid, GroupMemberActivity.TYPE_JOIN, join_count)
                        }
                        text_follow.setOnClickListener {
                            GroupMemberActivity.launch(this@GroupSettingActivity, gid, GroupMemberActivity.TYPE_FOLLOW, follow_count)
                        }
                        text_footprint.setOnClickListener {
                            GroupMemberActivity.launch(this@GroupSettingActivity, gid, GroupMemberActivity.TYPE_FOOTPRINT, pug_count)
                        }
                        //推送开关
                        // Set in code: the tag keeps the change listener from sending it back.
                        val pushOn = user?.message_set == ConstantValue.MESSAGE_SET_ON
                        // Setting an equal value fires no change event, so the tag would stay set
                        // and swallow the user's next real toggle; the comparison avoids that.
                        if (switch_push.isChecked != pushOn) {
                            switch_push.tag = true
                            switch_push.isChecked = pushOn
                        }
                        initFollowAction(user)
                    }
                }
                RequestState.Status.Error -> {
                    // On error the screen keeps whatever it last showed; only the dialog goes
                    // away.
                    loadingDialog.dismiss()
                }
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
            }
        }
        // Runs after the observer is attached so the Loading state reaches it and shows the
        // dialog.
        viewModel.getGroupDetails(gid)

        /**
         * 加入群组结果
         */
        viewModel.joinResult.observe(this) {
            when (it.status) {
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    // A result of 0 only redraws the action button from the cached details user;
                    // any other value reloads the full details.
                    if (it.data == 0) {
                        initFollowAction(viewModel.groupDetails.value?.data?.user)
                    } else {
                        viewModel.getGroupDetails(gid)
                    }
                }
                RequestState.Status.Error -> {
                    loadingDialog.dismiss()
                }
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
            }
        }

        /**
         * 退出群组结果
         */
        viewModel.leaveResult.observe(this) {
            when (it.status) {
                RequestState.Status.Success -> {
                    // A result of 1 posts a sticky LeaveGroupEvent and closes the screen, then
                    // deletes the group's local messages and its stored group on the IO
                    // dispatcher, messages first. Any other value just redraws the action button.
                    if (it.data == 1) {
                        EventBus.getDefault().postSticky(LeaveGroupEvent())
                        finish()
                        GlobalScope.launch(Dispatchers.IO) {
                            val groupRepository by inject<GroupRepository>(GroupRepository::class.java)
                            val chatRepository by inject<ChatRepository>(ChatRepository::class.java)
                            chatRepository.deleteMessages(gid)
                            groupRepository.deleteGroup(gid)
                        }
                    } else {
                        initFollowAction(viewModel.groupDetails.value?.data?.user)
                    }
                    // Still runs after finish(), because the activity is not destroyed until this
                    // observer returns.
                    loadingDialog.dismiss()
                }
                RequestState.Status.Error -> {
                    loadingDialog.dismiss()
                }
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
            }
        }
        /**
         * 设置消息接受与否
         */
        switch_push.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Returning true on ACTION_UP stops the switch from toggling by itself. A
                // logged-in user gets a manual flip, which fires the change listener. A logged-out
                // user is sent to login and the switch stays as it was. Other touch actions return
                // false and pass through.
                if (BaseApplication.isLogin()) {
                    switch_push.isChecked = !switch_push.isChecked
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
                true
            } else {
                false
            }
        }
        // A non-null tag marks a change made by code (server state or error revert); it is cleared
        // and the event is skipped, so only user flips reach the server.
        switch_push.setOnCheckedChangeListener { _, isChecked ->
            if (switch_push.tag != null) {
                switch_push.tag = null
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                // Checked sends 3 and unchecked sends 1 to setGroup for this group.
                viewModel.setGroup(gid, 3)
            } else {
                viewModel.setGroup(gid, 1)
            }
        }
        viewModel.pushOnOffResult.observe(this) {
            when (it.status) {
                RequestState.Status.Success -> {
                    // On success the switch keeps the state the user set.
                    loadingDialog.dismiss()
                }
                RequestState.Status.Error -> {
                    // the tag makes the change listener skip this revert
                    switch_push.tag = true
                    switch_push.isChecked = !switch_push.isChecked
                    loadingDialog.dismiss()
                }
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
            }
        }

        /**
         * 举报
         */
        text_reporter.setOnClickListener(object : OnLoginViewListener() {
            override fun onClicked(v: View) {
                // Passes the gid, the value 1 and the group name currently shown on screen.
                startActivity(ReportActivity.intent(this@GroupSettingActivity, gid, 1, text_group_name.text.toString()))
            }
        })
    }

    /**
     * Sets the action button for one of three states. A joined user can leave, sending leaveGroup
     * with 1. A following user can unfollow, sending leaveGroup with 0. Anyone else can follow
     * through joinGroup with 0 and their own user id. Each call replaces the previous click
     * listener, so only one handler is active. The accent text color is set only in the follow
     * branch.
     */
    private fun initFollowAction(user: UserInfoBean?) {
        when {
            user?.status == ConstantValue.STATUS_JOIN -> {
                text_follow_action.text = "退出会话"
                text_follow_action.setOnClickListener(object : OnLoginViewListener() {
                    override fun onClicked(v: View) {
                        viewModel.leaveGroup(gid, 1)
                    }
                })
            }
            user?.status == ConstantValue.STATUS_FOLLOW -> {
                text_follow_action.text = "取消关注"
                text_follow_action.setOnClickListener(object : OnLoginViewListener() {
                    override fun onClicked(v: View) {
                        viewModel.leaveGroup(gid, 0)
                    }
                })
            }
            else -> {
                text_follow_action.text = "关注会话"
                text_follow_action.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                text_follow_action.setOnClickListener(object : OnLoginViewListener() {
                    override fun onClicked(v: View) {
                        viewModel.joinGroup(gid, 0, BaseApplication.userId)
                    }
                })
            }
        }
    }

    /**
     * Fills one avatar strip: sets the header text and swaps in a fresh horizontal
     * UserAvatarAdapter holding the given users, with null allowed.
     */
    private fun initListView(list: RecyclerView, header: TextView, headerText: String, users: List<UserInfoBean>?) {
        header.text = headerText
        val userAdapter = UserAvatarAdapter(R.layout.item_avatar)
        userAdapter.setNewData(users)
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = userAdapter
        // A reload of the details runs this again on the same list: the spacing and the tap
        // listener go on only the first time.
        val first = list.itemDecorationCount == 0
        // The decoration is built on every call but attached only on the first, so a reload does
        // not double the spacing.
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.bg_horizonla_padding10_tran)!!)
        if (first) list.addItemDecoration(dividerItemDecoration)
        // Shown by the adapter in place of rows when the strip has no users.
        val emptyView = layoutInflater.inflate(R.layout.layout_empty_list, list, false) as TextView
        emptyView.text = getString(R.string.text_empty_list)
        userAdapter.emptyView = emptyView
        // Attached once per list; because it reads the row through the adapter passed into the
        // callback, it still works after a reload swaps the adapter.
        if (first) list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // An empty uid marks the placeholder added above, so tapping it opens the contact
                // chooser instead of a user page. The list's current adapter holds the row.
                val userInfo = adapter.getItem(position) as? UserInfoBean?
                if (TextUtils.isEmpty(userInfo?.uid)) {
                    // Opens the contacts screen in app-contact choose mode for this group; the
                    // picked users come back under ADD_MEMBER.
                    startActivityForResult(
                            ContactsActivity.getIntent(this@GroupSettingActivity, ContactBean.TYPE_APP_CONTACT_CHOOSE, gid), ADD_MEMBER)
                } else {
                    UserPageActivity.launch(this@GroupSettingActivity, userInfo?.uid)
                }
            }
        })
    }

    /**
     * Only an OK result for ADD_MEMBER is handled. The picked uids are joined with a trailing
     * comma, so ["a", "b"] becomes "a,b,". They are sent through joinGroup with 1, unlike the 0
     * used when following. A missing list leaves the builder empty, and joinGroup is still called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_MEMBER) {
                val usersBuilder = StringBuilder()
                val userLists = data?.extras?.getStringArrayList(ParamsKey.select_list)
                userLists?.also { uids ->
                    for (uid in uids) {
                        usersBuilder.append(uid).append(",")
                    }
                }
                // The reply lands on joinResult, where any value other than 0 reloads the details
                // and with them the member strip.
                viewModel.joinGroup(gid, 1, usersBuilder.toString())
            }
        }
    }
}
