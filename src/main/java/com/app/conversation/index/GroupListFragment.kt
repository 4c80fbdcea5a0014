/*
 * Shows the group chats as a paged list, swaps in an empty-state placeholder when the list has no
 * rows, and starts a QR scan from the title bar. onViewCreated collects viewModel.groupList into
 * the adapter. A load-state listener posts adapter.itemCount into groupCount, and the observer on
 * groupCount calls showNoData. The scan button asks for camera permission and then starts
 * CaptureActivity with scanCode. onActivityResult reads the "codedContent" extra, decodes it
 * through the activity-scoped ScanViewModel, and opens either a user page or a chat depending on
 * the decoded type.
 */
package com.app.conversation.index

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.R
import com.app.conversation.adapter.GroupAdapter
import com.app.conversation.adapter.SimpleOnItemClickListener
import com.app.conversation.base.BaseRefreshFragment
import com.app.conversation.bean.GroupWithLastMsg
import com.app.conversation.constant.ConstantValue
import com.app.conversation.utils.PermissionUtils
import com.app.conversation.utils.getStatusBarHeight
import com.app.conversation.viewmodel.ScanViewModel
import com.yzq.zxinglibrary.android.CaptureActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 群聊列表fragment
 */
class GroupListFragment : BaseRefreshFragment(R.layout.fragment_message_list) {
    /**
     * Inflated from the ViewStub on the first empty result and reused after that, because a
     * ViewStub can be inflated only once.
     */
    private var msgNoneView: View? = null

    /**
     * Request code for the scanner; onActivityResult handles a result only when its requestCode
     * equals this value.
     */
    internal val scanCode = 34

    /**
     * Scoped to the host activity, so the fragment shares this instance with anything else in that
     * activity that asks for ScanViewModel.
     */
    internal val scanViewModel by activityViewModels<ScanViewModel>()

    val viewModel: GroupViewModel by viewModel()

    /**
     * Holds the adapter's latest item count. postValue is used so the load-state listener may
     * update it from any thread.
     */
    private val groupCount = MutableLiveData<Int>()

    val adapter by lazy {
        GroupAdapter()
    }

    // One listener on the adapter, which outlives the view: a recreated view puts it back once.
    private val groupCountListener: (CombinedLoadStates) -> Unit = { groupCount.postValue(adapter.itemCount) }

    /**
     * Rebinds the rows already loaded without asking the paging source for new data; the
     * background flag is not used.
     */
    override fun onRefresh(background: Boolean) {
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<ImageButton>(R.id.ic_back)).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.text_title).text = getString(R.string.title_my_messages)
        requireView().findViewById<ImageButton>(R.id.ib_right).setImageResource(R.drawable.ic_bar_scan)
        requireView().findViewById<ImageButton>(R.id.ib_right).visibility = View.VISIBLE

        requireView().findViewById<ImageButton>(R.id.ib_right).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                PermissionUtils.requestPermissions(activity, object : PermissionUtils.PermissionSuccessCallback {
                    override fun callback() {
                        startActivityForResult(Intent(activity, CaptureActivity::class.java), scanCode)
                    }
                }, Manifest.permission.CAMERA)
            }
        })

        (requireView().findViewById<LinearLayout>(R.id.layout_head_view).layoutParams as LinearLayout.LayoutParams).topMargin = requireContext().getStatusBarHeight()
        //主动拦截返回事件
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            // Back finishes the whole host activity. The callback is registered against
            // viewLifecycleOwner, so it is removed when this view is destroyed.
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        })
        // collectLatest cancels a pending submitData when a newer PagingData arrives. The job ends
        // with the view's lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.groupList.collectLatest {
                adapter.submitData(it)
            }
        }
        // Any count of zero or less shows the placeholder, for example after the last group is
        // deleted.
        groupCount.observe(viewLifecycleOwner, Observer {
            (showNoData(it <= 0))
        })
        requireView().findViewById<RecyclerView>(R.id.group_list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.group_list).addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_view_line)!!)
        })
        requireView().findViewById<RecyclerView>(R.id.group_list).adapter = adapter
        adapter.setOnItemClickListener(object : SimpleOnItemClickListener<GroupWithLastMsg>() {
            override fun onItemClick(data: GroupWithLastMsg) {
                ChatActivity.launch(requireContext(), data.groupBean)
            }

            override fun onDelete(data: GroupWithLastMsg) {
                viewModel.deleteItem(data.groupBean)
            }
        })
        // On the first view creation this removal finds nothing. On a later creation it drops the
        // earlier registration, so each load-state change posts the count only once.
        adapter.removeLoadStateListener(groupCountListener)
        adapter.addLoadStateListener(groupCountListener)
    }

    /**
     * 当前会话列表无数据时展示空页面态
     */
    private fun showNoData(nodata: Boolean) {
        if (nodata) {
            if (msgNoneView == null) {
                // inflate replaces the stub in the layout, which is why the result is cached in
                // msgNoneView.
                msgNoneView = (requireView().findViewById<ViewStub>(R.id.viewstub_msg_none)).inflate()
            }
            requireView().findViewById<RecyclerView>(R.id.group_list).visibility = View.GONE
            msgNoneView?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.group_list).visibility = View.VISIBLE
            msgNoneView?.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan or a result for another request code falls through and does nothing.
        if (resultCode == AppCompatActivity.RESULT_OK && requestCode == scanCode) {
            val codedContent = data?.getStringExtra("codedContent")
            // isEmpty is true for both null and "", so the !! on the next use cannot fail.
            if (!TextUtils.isEmpty(codedContent)) {
                lifecycleScope.launch {
                    // decodeShareCode suspends. When it returns null, the code?.run block below is
                    // skipped and nothing opens.
                    val code = scanViewModel.decodeShareCode(codedContent!!)
                    withContext(Dispatchers.Main) {
                        code?.run {
                            // Only "user" and "group" are handled; any other decoded type is
                            // ignored without feedback.
                            when (code.decode.type) {
                                "user" -> {
                                    // Opens the user page with the decoded id, passed twice, and
                                    // ConstantValue.ADD_FRIEND_BY_CARD.
                                    startActivity(
                                        UserPageActivity.intent(
                                            requireContext(),
                                            code.decode.id,
                                            ConstantValue.ADD_FRIEND_BY_CARD,
                                            code.decode.id
                                        )
                                    )
                                }
                                "group" -> {
                                    // The decoded id is passed straight to ChatActivity as the
                                    // group to open.
                                    ChatActivity.launch(requireContext(), code.decode.id)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun needAutoRefresh(): Boolean = true
}
