package com.app.conversation.index

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.app.conversation.R
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.NewFriendInfo
import com.app.conversation.bean.UserProfile
import com.app.conversation.bean.event.SyncContactsEvent
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.image.ImageClient
import com.app.conversation.utils.AlertDialogUtil
import com.app.conversation.utils.DateUtil
import com.app.conversation.utils.OnLoginViewListener
import com.app.conversation.utils.isSelf
import com.app.conversation.utils.mediaUrl
import com.app.conversation.utils.secondToMills
import com.app.conversation.utils.toMoneyFormat
import com.app.conversation.view.dialog.DelFriendDialog
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.OpenGroupListViewModel
import com.app.conversation.viewmodel.UserProfileViewModel
import org.greenrobot.eventbus.EventBus
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel

class UserPageFragment : Fragment(R.layout.fragment_user_page) {
    val uid by lazy { arguments?.getString(ParamsKey.uid) ?: "" }
    val mType by lazy { arguments?.getInt(ParamsKey.mtype) ?: ConstantValue.ADD_FRIEND_BY_CARD }
    val mFrom by lazy { arguments?.getString(ParamsKey.mfrom) ?: "" }
    val fromPush by lazy { arguments?.getBoolean(ParamsKey.from_push) ?: false }
    val loadingDialog by lazy {
        LoadingDialog(requireContext())
    }
    var friendinfo: NewFriendInfo? = null

    private val userViewModel: UserProfileViewModel by viewModel()
    private val contactsViewModel: ContactsViewModel by viewModel()
    private val openGroupListViewModel: OpenGroupListViewModel by sharedViewModel()
    private val REQUEST_PERSON_INFO_CODE = 19
    private val REQUEST_ADD_FRIEND_CODE = 20

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        friendinfo = arguments?.getParcelable(ParamsKey.friendInfo)
        requireView().findViewById<ImageButton>(R.id.ic_back).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.tv_report).setOnClickListener(object : OnLoginViewListener() {
            override fun onClicked(v: View) {
                startActivity(ReportActivity.intent(requireContext(), uid, 0, requireView().findViewById<TextView>(R.id.text_user_name).text.toString()))
            }
        })
        userViewModel.userProfile.observe(viewLifecycleOwner, object : Observer<RequestState<UserProfile>> {
            override fun onChanged(it: RequestState<UserProfile>) {
                when (it.status) {
                    RequestState.Status.Success -> {
                        loadingDialog.dismiss()
                        ImageClient.with(requireContext())
                            .placeholder(R.drawable.default_avatar)
                            .showImage(
                                it.data?.member?.avatar?.mediaUrl(),
                                requireView().findViewById<ImageView>(R.id.user_bg)
                            )
                        requireView().findViewById<TextView>(R.id.text_user_name).text  = it.data?.member?.nickname
                        requireView().findViewById<TextView>(R.id.text_user_job).text  = it.data?.member?.job
                        it.data?.member?.birthday?.let {
                            requireView().findViewById<TextView>(R.id.text_user_birthday).text = it
                        }

                        it.data?.member?.let {
                            val sexIc = when {
                                it.msex == ConstantValue.MALE -> R.drawable.ic_male
                                it.msex == ConstantValue.FEMALE -> R.drawable.ic_female
                                else -> 0
                            }
                            requireView().findViewById<TextView>(R.id.text_user_birthday)
                                .setCompoundDrawablesWithIntrinsicBounds(sexIc, 0, 0, 0)
                        }
                        requireView().findViewById<TextView>(R.id.text_user_desc).text = it.data?.member?.about

                        if(BaseApplication.userId == uid){
                            requireView().findViewById<ImageButton>(R.id.ic_edit).setOnClickListener { _ ->
                                val intent =
                                    Intent(requireActivity(), EditPersonInfoActivity::class.java).apply {
                                        putExtra(ParamsKey.userInfo, it.data?.member)
                                    }
                                startActivityForResult(intent, REQUEST_PERSON_INFO_CODE)
                            }
                            val mainFragment =
                                OpenGroupFragment.newInstance("dialog_home", "0")
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frame_group, mainFragment).commit()
                            requireView().findViewById<TextView>(R.id.tv_report).visibility = View.GONE
                        }else{
                            val mainFragment =
                                OpenGroupFragment.newInstance("dialog_friend", uid)
                            childFragmentManager.beginTransaction()
                                .replace(R.id.frame_group, mainFragment).commit()
                            it.data?.group_info?.gid?.let {
                                requireView().findViewById<ImageButton>(R.id.ic_edit).setImageResource(R.drawable.ic_bar_more_w)
                                requireView().findViewById<ImageButton>(R.id.ic_edit).setOnClickListener {
                                    AlertDialogUtil.apply {
                                        val context = requireContext()
                                        DelFriendDialog(context, {
                                            showConfirmDelFriendDialog(context) {
                                                // do del friend
                                                userViewModel.delFriend(uid)
                                            }
                                        }).show()
                                    }
                                }
                            } ?: apply {
                                requireView().findViewById<ImageButton>(R.id.ic_edit).visibility = View.GONE
                            }
                            requireView().findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE

                        }


                        friendinfo?.let { friendInfo ->
                            val source = if (TextUtils.isEmpty(friendInfo.mfrom)) {
                                friendInfo.mtype
                            } else {
                                "${friendInfo.mtype}\"${friendInfo.mfrom}\""
                            }
                            requireView().findViewById<TextView>(R.id.text_group_name).text = getString(R.string.format_from, source)
                            requireView().findViewById<LinearLayout>(R.id.layout_message).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.layout_status).visibility = View.VISIBLE

                            if(friendInfo.amount > 0){
                                requireView().findViewById<TextView>(R.id.text_message).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_redpacket,0,0,0)
                                requireView().findViewById<TextView>(R.id.text_message).text = "￥" + friendInfo.amount.toMoneyFormat()
                            }
                            if(!TextUtils.isEmpty(friendInfo.cc)){
                                requireView().findViewById<TextView>(R.id.text_message).append(friendInfo.cc)
                            }

                            initAction(friendInfo.cuid, friendInfo.puid, friendInfo.cstatus, friendInfo.id, friendInfo.created_time, it.data?.group_info?.gid)
                        } ?: apply {
                            requireView().findViewById<LinearLayout>(R.id.layout_message).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.text_action).setBackgroundResource(R.drawable.bg_login_btn)

                            if (uid.isSelf()) {
                                requireView().findViewById<TextView>(R.id.text_action).text = getString(R.string.text_share_card)
                                requireView().findViewById<TextView>(R.id.text_action).setOnClickListener { _ ->
                                    startActivity(Intent(requireActivity(), ShareMyQrCodeActivity::class.java).apply {
                                        putExtra(ParamsKey.userInfo, it.data?.member)
                                    })
                                }
                            } else {
                                val gid = it.data?.group_info?.gid
                                if (gid != null) {
                                    requireView().findViewById<TextView>(R.id.text_action).text = getString(R.string.text_chat_with)
                                    requireView().findViewById<TextView>(R.id.text_action).setOnClickListener {
                                        ChatActivity.launch(requireContext(), gid)
                                    }
                                } else {
                                    requireView().findViewById<TextView>(R.id.text_action).text = getString(R.string.text_add_friend)
                                    requireView().findViewById<TextView>(R.id.text_action).setOnClickListener(object : OnLoginViewListener() {
                                        override fun onClicked(v: View) {
                                            startActivityForResult(AddFriendActivity.intent(requireContext(), uid, mType, mFrom), REQUEST_ADD_FRIEND_CODE)
                                        }

                                    })
                                }
                            }
                        }
                    }
                    RequestState.Status.Loading -> {
                        loadingDialog.show()
                    }
                    RequestState.Status.Error -> {
                        loadingDialog.dismiss()

                    }
                }
            }
        })

        if (fromPush) {
            userViewModel.getContactDetail(uid, arguments?.getString(ParamsKey.puid)?:"")
        } else {
            userViewModel.getUserProfile(uid)
        }

        contactsViewModel.verifyResult.observe(viewLifecycleOwner, object : Observer<RequestState<Map<String, Any>>> {
            override fun onChanged(it: RequestState<Map<String, Any>>) {
                when (it.status) {
                    RequestState.Status.Success -> {
                        loadingDialog.dismiss()
                        activity?.setResult(Activity.RESULT_OK)
                        when (it.data?.get(ParamsKey.vtype)) {
                            ConstantValue.ACTION_ACCEPT_FRIEND -> {
                                userViewModel.getUserProfile(uid)
                                EventBus.getDefault().post(SyncContactsEvent())
                                friendinfo?.cstatus = ConstantValue.FRIEND_STATUS_RECEIVED
                            }
                            ConstantValue.ACTION_REFUSED_FRIEND -> {
                                friendinfo?.let { initAction(it.cuid, it.puid, ConstantValue.ACTION_REFUSED_FRIEND, createdTime = System.currentTimeMillis()) }
                            }
                        }

                    }
                    RequestState.Status.Loading -> {
                        loadingDialog.show()
                    }
                    RequestState.Status.Error -> {
                        loadingDialog.dismiss()

                    }
                }
            }
        })

        openGroupListViewModel.listCount.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.text_count_group).text = getString(R.string.text_my_group , it)
        })

        userViewModel.delFriendResult.observe(viewLifecycleOwner, object : Observer<RequestState<Boolean>> {
            override fun onChanged(it: RequestState<Boolean>) {
                when (it.status) {
                    RequestState.Status.Success -> {
                        loadingDialog.dismiss()
                        requireView().findViewById<ImageButton>(R.id.ic_edit).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.text_action).text = getString(R.string.text_add_friend)
                        requireView().findViewById<TextView>(R.id.text_action).setOnClickListener {
                            startActivityForResult(AddFriendActivity.intent(requireContext(), uid, mType, mFrom), REQUEST_ADD_FRIEND_CODE)
                        }
                    }
                    RequestState.Status.Loading -> {
                        loadingDialog.show()
                    }
                    RequestState.Status.Error -> {
                        loadingDialog.dismiss()
                    }
                }
            }
        })


        userViewModel.friendInfo.observe(viewLifecycleOwner, object : Observer<RequestState<NewFriendInfo>> {
            override fun onChanged(it: RequestState<NewFriendInfo>) {
                when (it.status) {
                    RequestState.Status.Success -> {
                        loadingDialog.dismiss()
                        friendinfo = it.data
                        userViewModel.getUserProfile(uid)
                    }
                    RequestState.Status.Loading -> {
                        loadingDialog.show()
                    }
                    RequestState.Status.Error -> {
                        loadingDialog.dismiss()
                    }
                }
            }
        })
    }

    private fun initAction(cuid: String, puid: String, cstatus: Int, id: String = "", createdTime: Long = 0, gid: String? = null) {
        if (cuid == BaseApplication.userId) {
            if (cstatus == ConstantValue.FRIEND_STATUS_WAITING) {
                requireView().findViewById<TextView>(R.id.text_status).text = getString(R.string.text_status_waiting)
                // Hours left before the 72-hour request expires
                val last = 72 - (System.currentTimeMillis() - createdTime.secondToMills()) / (1000 * 60 * 60)
                requireView().findViewById<TextView>(R.id.text_action).text = getString(R.string.format_hours_before_outdate, last)
                requireView().findViewById<TextView>(R.id.text_action).setTextColor(ContextCompat.getColor(requireContext(), R.color.indexTextNormalColor))
            } else if (cstatus == ConstantValue.FRIEND_STATUS_OUTDATE) {
                requireView().findViewById<TextView>(R.id.text_status).text = getString(R.string.text_out_date)
                requireView().findViewById<TextView>(R.id.text_time).text = DateUtil.format(createdTime.secondToMills())
                requireView().findViewById<TextView>(R.id.text_action).text = getString(R.string.text_add_new_friend)
                requireView().findViewById<TextView>(R.id.text_action).setBackgroundResource(R.drawable.bg_add_friend)
                requireView().findViewById<TextView>(R.id.text_action).setOnClickListener {
                    startActivityForResult(AddFriendActivity.intent(requireContext(), puid, mType, mFrom), REQUEST_ADD_FRIEND_CODE)
                }
            } else if (cstatus == ConstantValue.FRIEND_STATUS_RECEIVED) {
                requireView().findViewById<TextView>(R.id.text_status).text = getString(R.string.text_already_received)
                requireView().findViewById<TextView>(R.id.text_time).text = getString(R.string.format_days_before, DateUtil.getIntervalOfTwoDays(createdTime.secondToMills(), System.currentTimeMillis()))
                requireView().findViewById<TextView>(R.id.text_action).text = getString(R.string.text_chat_with)
                requireView().findViewById<TextView>(R.id.text_action).setBackgroundResource(R.drawable.bg_add_friend)
                requireView().findViewById<TextView>(R.id.text_action).setOnClickListener {
                    ChatActivity.launch(requireContext(), gid?:"")
                }
            } else if (cstatus == ConstantValue.FRIEND_STATUS_REFUSED) {
                requireView().findViewById<TextView>(R.id.text_status).text = getString(R.string.text_already_rejected)
                val last = DateUtil.getIntervalOfTwoDays(createdTime.secondToMills(), System.currentTimeMillis())
                if (last == 0) {
                    requireView().findViewById<TextView>(R.id.text_time).text = getString(R.string.today)
                } else {
                    requireView().findViewById<TextView>(R.id.text_time).text = getString(R.string.format_days_before, last)
                }
                requireView().findViewById<TextView>(R.id.text_action).text = getString(R.string.text_add_new_friend)
                requireView().findViewById<TextView>(R.id.text_action).setBackgroundResource(R.drawable.bg_add_friend)
                requireView().findViewById<TextView>(R.id.text_action).setOnClickListener {
                    startActivityForResult(AddFriendActivity.intent(requireContext(), puid, mType, mFrom), REQUEST_ADD_FRIEND_CODE)
                }
            }
        } else {
            if (cstatus == ConstantValue.FRIEND_STATUS_WAITING) {
                requireView().findViewById<TextView>(R.id.text_status).text = getString(R.string.text_refused)
                requireView().findViewById<LinearLayout>(R.id.layout_status).setOnClickListener {
                    AlertDialogUtil.showEditDialog(requireContext(), getString(R.string.reply)) {
                        contactsViewModel.verifyFriend(id, ConstantValue.ACTION_REFUSED_FRIEND, it)
                    }
                }
                val last = 72 - (System.currentTimeMillis() - createdTime.secondToMills()) / (1000 * 60 * 60)

                val actionStr = getString(R.string.format_accept_hours_before_outdate, last)
                val sb = SpannableString(actionStr)

                // Smaller text from the first space to the end
                val postion = actionStr.indexOf(" ", 0, false)
                val span = AbsoluteSizeSpan(12, true)
                sb.setSpan(span, postion, actionStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                requireView().findViewById<TextView>(R.id.text_action).text = sb
                requireView().findViewById<TextView>(R.id.text_action).setBackgroundResource(R.drawable.bg_add_friend)
                requireView().findViewById<TextView>(R.id.text_action).setOnClickListener {
                    contactsViewModel.verifyFriend(id, ConstantValue.ACTION_ACCEPT_FRIEND)
                }
            } else if (cstatus == ConstantValue.FRIEND_STATUS_OUTDATE || cstatus == ConstantValue.FRIEND_STATUS_REFUSED) {
                requireView().findViewById<TextView>(R.id.text_status).text = if (cstatus == ConstantValue.FRIEND_STATUS_OUTDATE) getString(R.string.text_out_date) else getString(R.string.text_already_refused)
                requireView().findViewById<TextView>(R.id.text_time).text = DateUtil.format(createdTime.secondToMills())
                requireView().findViewById<TextView>(R.id.text_action).text = getString(R.string.text_add_new_friend)
                requireView().findViewById<TextView>(R.id.text_action).setBackgroundResource(R.drawable.bg_add_friend)
                requireView().findViewById<TextView>(R.id.text_action).setOnClickListener {
                    AddFriendActivity.launch(requireContext(), cuid)
                }
            } else if (cstatus == ConstantValue.FRIEND_STATUS_RECEIVED) {
                requireView().findViewById<LinearLayout>(R.id.layout_status).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.text_action).text = getString(R.string.text_chat_with)
                requireView().findViewById<TextView>(R.id.text_action).setBackgroundResource(R.drawable.bg_add_friend)
                requireView().findViewById<TextView>(R.id.text_action).setOnClickListener {
                    ChatActivity.launch(requireContext(), gid?:"")
                }
            }
        }
    }

    override fun onDestroyView() {
        // A dialog still shown would leak its window.
        loadingDialog.dismiss()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PERSON_INFO_CODE) {
                userViewModel.getUserProfile(uid)
                activity?.setResult(Activity.RESULT_OK)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        fun newInstance(uid: String, friendInfo: NewFriendInfo? = null): UserPageFragment {
            return UserPageFragment().apply {
                arguments = Bundle().apply {
                    putString(ParamsKey.uid, uid)
                    if (friendInfo != null) {
                        putParcelable(ParamsKey.friendInfo, friendInfo)
                    }
                }
            }
        }

        fun newInstance(uid: String, fromType: Int, from: String): UserPageFragment {
            return UserPageFragment().apply {
                arguments = Bundle().apply {
                    putString(ParamsKey.uid, uid)
                    putInt(ParamsKey.mtype, fromType)
                    putString(ParamsKey.mfrom, from)
                }
            }
        }

        fun newInstance(cuid: String, puid: String): UserPageFragment {
            return UserPageFragment().apply {
                arguments = Bundle().apply {
                    putString(ParamsKey.uid, cuid)
                    putString(ParamsKey.puid, puid)
                    putBoolean(ParamsKey.from_push, true)
                }
            }
        }
    }
}
