/*
 * Shows one group's messages in a pull-to-refresh list and sends text, image and video messages to
 * it. The shared group view model's details decide whether the input bar shows and whether the
 * group is stored locally, and they trigger the first page load. The chat view model's message
 * list then either fills the empty adapter or prepends older history to it. Outgoing messages
 * enter the adapter at once under a fake id, and EventBus send results later mark them received or
 * remove them, while incoming messages for the same gid are appended. EventBus registration runs
 * from onCreate to onDestroy.
 */
package com.app.conversation.index

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.conversation.R
import com.app.conversation.adapter.MessageAdapter
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.GroupDetails
import com.app.conversation.bean.MessageBean
import com.app.conversation.bean.event.MessageListEvent
import com.app.conversation.bean.event.MsgSendResultEvent
import com.app.conversation.constant.BaseConfigKey
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.login.LoginActivity
import com.app.conversation.media.SelectMediaActivity
import com.app.conversation.ossuploader.OssUploadHelper
import com.app.conversation.repo.ContactsRepository
import com.app.conversation.utils.ChatUtils
import com.app.conversation.utils.OnLoginViewListener
import com.app.conversation.utils.SoftUtil
import com.app.conversation.utils.toJson

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.fragment_chat.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.viewmodel.ext.android.getSharedViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.java.KoinJavaComponent

class MessageFragment : Fragment() {
    val TAG = javaClass.simpleName
    private lateinit var ossUploadHelper: OssUploadHelper
    /**
     * Request codes that onActivityResult uses to tell a returned image list from a returned video
     * path.
     */
    val requestImageCode = 16
    val requestVideoCode = 17
    /**
     * Empty when no arguments or no gid were given, in which case checkCanDoRefresh never allows a
     * pull.
     */
    val gid: String by lazy {
        arguments?.getString(ParamsKey.gid) ?: ""
    }
    /**
     * The chat model is obtained for this fragment alone, while groupViewModel comes from
     * getSharedViewModel, so its groupDetails can be shared with the host activity.
     */
    val viewModel: ChatViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel() }
    val groupViewModel: GroupViewModel by lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel() }
    /**
     * Starts empty, and that emptiness is the signal, used in several places, that the first page
     * has not been shown yet.
     */
    val adapter: MessageAdapter by lazy {
        MessageAdapter(arrayListOf())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscriber methods below can run for as long as the fragment exists, because
        // registration only ends in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ossUploadHelper = OssUploadHelper()
        initView()
        initViewModel()
    }

    private fun initView() {
        list_message.layoutManager = LinearLayoutManager(activity)
        list_message.adapter = adapter
        ptr_layout.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // A pull is allowed only when there is a gid and the list is already scrolled to
                // its top.
                return gid.isNotEmpty() && PtrDefaultHandler.checkContentCanBePulledDown(
                    frame,
                    list_message,
                    header
                )
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // The first adapter item is the oldest loaded message, because older pages are
                // inserted at 0. Its time is the paging cursor, and 0L is the same value used for
                // the first page.
                val lastTime = if (adapter.getData().isEmpty()) 0L else adapter.getData().first().createdTime
                viewModel.getMessageList(gid, lastTime)
            }

        })
        // Reacts when the list's bottom rises by more than 200 px. For example, a keyboard moving
        // the bottom from 1800 to 1100 gives 700, so the newest message is brought into view.
        list_message.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (oldBottom - bottom > 200) {
                smoothScrollListBottom()
            }
        }
        list_message.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Any touch on the list hides the keyboard. Returning the parent's result still
                // lets the list handle the touch itself.
                SoftUtil.dismissSoftKeyboard(requireContext(), rv)
                return super.onInterceptTouchEvent(rv, e)
            }
        })
        btn_expand.setOnClickListener(object : OnLoginViewListener() {
            override fun onClicked(v: View?) {
                // Toggles the media panel and hides the keyboard, so the panel and the keyboard
                // are not shown together.
                if (layout_media.visibility == View.VISIBLE) {
                    layout_media.visibility = View.GONE
                } else {
                    layout_media.visibility = View.VISIBLE
                }
                v?.apply {
                    SoftUtil.dismissSoftKeyboard(requireContext(), v)
                }
            }

        })
        // Picked photos come back through onActivityResult under requestImageCode, and each one is
        // uploaded separately.
        text_image.setOnClickListener {
            startActivityForResult(
                SelectMediaActivity.getIntent(
                    requireActivity(),
                    SelectMediaActivity.TYPE_SELECT_PHOTO,
                    6
                ), requestImageCode
            )
        }
        text_video.setOnClickListener {
            startActivityForResult(
                SelectMediaActivity.getIntent(
                    requireActivity(),
                    SelectMediaActivity.TYPE_SELECT_VIDEO
                ), requestVideoCode
            )
        }
        // Sends on the IME send action or on an Enter key-down. The message is shown locally right
        // away, and its fake_id later links it to the MsgSendResultEvent.
        edit_content.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                val data = viewModel.createMessage(MessageBean.TEXT_MESSAGE, gid, edit_content.text.toString())
                viewModel.sendMessage(data)
                addMessage(data)
                edit_content.setText("")
                return@setOnEditorActionListener true
            }
            false
        }
        // Focusing the input while logged out opens the login screen instead of allowing typing.
        edit_content.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus && !BaseApplication.isLogin()) {
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            }
        }
    }

    private fun smoothScrollListBottom() {
        // Posted so the scroll runs after pending adapter changes reach the layout. It does
        // nothing when the list is empty.
        list_message.post {
            if (adapter.getData().isNotEmpty()) {
                list_message.smoothScrollToPosition(adapter.itemCount - 1)
            }
        }
    }

    /**
     * Follows new messages only when the reader was already at the bottom. With 10 items after the
     * add, a last visible position of 8 means the old last item was visible, so the list scrolls.
     * A smaller value means the reader had scrolled up, and the list is left alone.
     */
    private fun addMessage(msg: MessageBean) {
        adapter.addData(msg)
        val last = (list_message.getLayoutManager() as LinearLayoutManager)
            .findLastVisibleItemPosition()
        if (last == adapter.itemCount - 2) {
            smoothScrollListBottom()
        }
    }

    /**
     * Unlike addMessage, it always scrolls to the bottom, whatever the reader was viewing.
     */
    private fun addMessages(msgList: List<MessageBean>) {
        adapter.addData(msgList)
        smoothScrollListBottom()
    }

    private fun initViewModel() {
        // Each emission starts a viewing-report loop and updates the input's visibility. For local
        // groups, it also stores the group and loads the first page from storage.
        groupViewModel.groupDetails.observe(viewLifecycleOwner,
            Observer<GroupDetails> {
                startViewGroup()
                // An alevel of 1 combined with a non-joined status hides the input bar and shows
                // the invite notice instead.
                val isNoJoinAndPublic = it.group_info.alevel == 1
                        && it.member_info.status != ConstantValue.STATUS_JOIN
                layout_chat.visibility = if (isNoJoinAndPublic) View.GONE else View.VISIBLE
                tv_need_invite.visibility = if (isNoJoinAndPublic) View.VISIBLE else View.GONE
                if (ChatUtils.isLocalGroup(it.member_info.status)) {
                    // For a private conversation, the other party's stored avatar replaces the
                    // group avatar before the group is inserted or updated. isLocal is set before
                    // the load so the chat model reads the local copy.
                    lifecycleScope.launch(Dispatchers.IO) {
                        if (it.group_info.gtype == ConstantValue.PRIVATE_CONVERSATION) {
                            val contactRep: ContactsRepository by KoinJavaComponent.inject(ContactsRepository::class.java)
                            val contact = contactRep.getContact(it.group_info.privateOtherId())
                            if (contact != null)
                                it.group_info.avatar = contact.avatar
                        }
                        if (!groupViewModel.isLocalGroup(gid)) {
                            groupViewModel.insertGroup(it.group_info)
                        } else {
                            groupViewModel.updateGroup(it.group_info)
                        }
                        viewModel.isLocal = true
                        viewModel.getMessageList(gid, 0L)
                    }
                } else if (adapter.getData().isEmpty()) {
                    // Only the first emission loads the newest page: a later one (the details
                    // fetched again after a send) would put that page in front of the list again.
                    viewModel.getMessageList(gid, 0L)
                }

            })

        // The system group never fetches details, so it is treated as local and its first page is
        // loaded directly.
        if (gid == BaseConfigKey.SYSTEM_GROUP_ID) {
            viewModel.isLocal = true
            viewModel.getMessageList(gid, 0L)
        } else {
            groupViewModel.getGroupDetails(gid)
        }
        viewModel.msgList.observe(viewLifecycleOwner, Observer<List<MessageBean>> {
            // An empty adapter means this is the first page, so it replaces the data and jumps to
            // the newest message. Any later page is older history from pull-to-refresh and is
            // prepended at 0. Either can answer a pull, so the refresh indicator is completed first.
            ptr_layout.refreshComplete()
            if (adapter.getData().isEmpty()) {
                adapter.setNewData(it)
                // Messages are marked read only once the first page has actually been displayed.
                viewModel.setMessagesRead(gid)
                list_message.post {
                    list_message.scrollToPosition(adapter.itemCount - 1)
                }
            } else {
                adapter.addData(0, it)
            }
        })
    }

    /**
     * A failed send removes the item with the matching fake_id, refreshes the whole list and shows
     * the reason when one is given. A successful send updates the matching items in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun msgSendResult(msgSendResultEvent: MsgSendResultEvent) {
        if (!msgSendResultEvent.result) {
            val item = adapter.getData().firstOrNull {
                it.fake_id == msgSendResultEvent.fakeId
            }
            item?.apply {
                adapter.getData().remove(item)
            }
            adapter.notifyDataSetChanged()
            msgSendResultEvent.msg?.let { msg ->
                context?.apply {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                }
            }
            return
        }
        adapter.getData().forEachIndexed { index, data ->
            if (data.fake_id == msgSendResultEvent.fakeId) {
                if (msgSendResultEvent.result) {
                    // Success is marked RECEIVED, with the server id. msgId must be non-null
                    // whenever result is true.
                    data.status = MessageBean.RECEIVED
                    // The fake item becomes the stored message, with the server id, so later
                    // refreshes and storage use the real id.
                    data.id = msgSendResultEvent.msgId!!
                    // Local groups are stored here with the new last message time. Otherwise the
                    // details are fetched again (the group observer loads no page a second time).
                    if (viewModel.isLocal) {
                        viewModel.insertMessage(data)
                        groupViewModel.groupDetails.value?.group_info?.apply {
                            lasMsgTime = data.createdTime
                            groupViewModel.updateGroup(this)
                        }
                    } else {
                        groupViewModel.getGroupDetails(gid)
                    }
                } else {
                    data.status = MessageBean.FAILED
                }
                adapter.notifyItemChanged(index)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMessage(messageBean: MessageBean) {
        // Messages for other groups are ignored, because every open chat fragment receives the
        // same events.
        if (messageBean.gid == gid) {
            addMessage(messageBean)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(event: MessageListEvent) {
        // Writes the whole event as JSON to standard output.
        println("onReceiveMessage:${event.toJson()}")
        // Keeps only this group's messages. addMessages still scrolls even when none of them
        // match.
        val filter = event.list.filter {
            it.gid == gid
        }
        addMessages(filter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without RESULT_OK or without data are ignored. Images come back as a list of
        // paths, while a video comes back as one path in the extras.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == requestImageCode) {
                val path = data.getStringArrayListExtra(ParamsKey.select_result)
                    ?: return
                if (path.isEmpty())
                    return
                path.forEach {
                    uploadMedia(it, MessageBean.IMAGE_MESSAGE)
                }
            } else if (requestCode == requestVideoCode) {
                val path = data.extras?.getString(ParamsKey.file_path, "")
                if (!TextUtils.isEmpty(path)) {
                    uploadMedia(path!!, MessageBean.VIDEO_MESSAGE)
                }
            }
        }
    }

    private fun uploadMedia(path: String, type: Int) {
        // The message is created with the local path and shown before uploading, so progress can
        // be drawn on it.
        val msg = viewModel.createMessage(type, gid, "", path)
        addMessage(msg)
        ossUploadHelper.upload(path, object : OssUploadHelper.OnUploadFileListener {
            override fun uploadSuccess(url: String) {
                // The uploaded URL replaces the attachment name before the send, so the message
                // that is sent refers to the remote file.
                msg.data?.attachName = url
                lifecycleScope.launch(Dispatchers.IO) {
                    viewModel.sendMessage(msg)
                }
            }

            override fun uploadProgress(currentSize: Long, totalSize: Long) {
                // Switches to the main thread, because adapter notifications must run there.
                lifecycleScope.launch(Dispatchers.Main) {
                    // Multiplying by 1.0f forces float division, so 512 of 2048 gives 0.25 rather
                    // than an integer 0.
                    msg.uploadProgress = currentSize / (totalSize * 1.0f)
                    adapter.getData().forEachIndexed { index, messageBean ->
                        if (messageBean.fake_id == msg.fake_id) {
                            adapter.notifyItemChanged(index)
                        }
                    }
                }

            }

            override fun uploadFailed(error: String?) {
                // Handled as a failed send: the item is removed and the reason shown.
                EventBus.getDefault().post(MsgSendResultEvent(msg.fake_id!!, false, null, error))
            }

        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // The viewing-stopped report and the exit run on GlobalScope, because lifecycleScope is
        // cancelled once the fragment is destroyed.
        viewModel.setMessagesRead(gid)
        GlobalScope.launch(Dispatchers.IO) {
            viewModel.viewGroup(0, gid)
            viewModel.exitGroup(gid)
        }
        EventBus.getDefault().unregister(this)
    }

    // Reports the group as being viewed, then repeats every minute
    fun startViewGroup() {
        // Reports viewing with 1, waits 60 seconds and calls itself again, which launches a new
        // coroutine. The chain ends when lifecycleScope is cancelled, and each call to
        // startViewGroup begins its own chain.
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.viewGroup(1, gid)
            delay(60 * 1000)
            startViewGroup()
        }

    }

    companion object {
        /**
         * The gid is passed through the arguments, where the lazy gid property reads it.
         */
        fun newInstance(gid: String): MessageFragment {
            val bundle = Bundle()
            bundle.putString(ParamsKey.gid, gid)
            return MessageFragment().apply {
                arguments = bundle
            }
        }
    }
}
