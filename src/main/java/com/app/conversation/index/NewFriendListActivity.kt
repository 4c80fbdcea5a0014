/*
 * Lists incoming friend requests, lets the user accept one, and keeps the rows in step with the
 * server's answer. initView sets up the RecyclerView, replaces the adapter data each time
 * newFriendInfo emits, asks for the first load, and watches verifyResult. The accept button calls
 * verifyFriend. A successful accept marks the matching rows as received and posts
 * SyncContactsEvent. Tapping a row opens UserPageActivity for a result, and a RESULT_OK return
 * reloads the list.
 */
package com.app.conversation.index

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.R
import com.app.conversation.adapter.NewFriendListAdapter
import com.app.conversation.base.BaseActivity
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.NewFriendInfo
import com.app.conversation.bean.event.SyncContactsEvent
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import org.greenrobot.eventbus.EventBus
import org.koin.android.viewmodel.ext.android.viewModel

class NewFriendListActivity : BaseActivity() {

    /**
     * Request code that matches the UserPageActivity return in onActivityResult.
     */
    private val REQUEST_FRIEND = 16

    private val viewModel: ContactsViewModel by viewModel()

    /**
     * Lazy, so the dialog is built only when the first Loading state arrives.
     */
    private val loadingDialog by lazy { LoadingDialog(this) }

    /**
     * The agree callback does not update the row itself. The outcome comes back through
     * verifyResult, which is observed in initView.
     */
    private val friendAdapter by lazy {
        NewFriendListAdapter(
            R.layout.item_new_friend,
            object : NewFriendListAdapter.ActionClickListener {
                override fun agree(id: String) {
                    viewModel.verifyFriend(id, ConstantValue.ACTION_ACCEPT_FRIEND)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_friend_list)
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both checks must pass. A cancelled return, or one for another request, leaves the list
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_FRIEND) {
            viewModel.newFriendList(0)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initView() {
        findViewById<TextView>(R.id.text_title).text = getString(R.string.text_new_friends)

        findViewById<RecyclerView>(R.id.list_new_friend).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_new_friend).adapter = friendAdapter
        findViewById<RecyclerView>(R.id.list_new_friend).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.list_new_friend).addOnItemTouchListener(object :
            OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = friendAdapter.getItem(position)
                // open the other party of the request, not the current user
                val userId = if (item?.cuid == BaseApplication.userId) item?.puid else item?.cuid
                startActivityForResult(
                    UserPageActivity.intent(this@NewFriendListActivity, userId, item),
                    REQUEST_FRIEND
                )
            }
        })
        viewModel.newFriendInfo.observe(this, Observer {
            // setNewData replaces the whole list, so each reload throws away any status that was
            // set locally on the old rows.
            friendAdapter.setNewData(it)
        })

        // Starts the initial load, whose rows arrive through the newFriendInfo observer above.
        viewModel.newFriendList(0)
        viewModel.verifyResult.observe(this, Observer {
            when (it.status) {
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    // Only accept results change rows. The response echoes vtype and id, and that
                    // id is matched against the row ids. Any other vtype only closes the dialog.
                    if (it.data?.get(ParamsKey.vtype) == ConstantValue.ACTION_ACCEPT_FRIEND) {

                        // Scans every row without stopping at the first match, so all rows with
                        // the same id are marked. Each changed row is refreshed on its own rather
                        // than redrawing the whole list.
                        friendAdapter.data.forEachIndexed { index, newFriendInfo ->
                            if (newFriendInfo.id == it.data?.get(ParamsKey.id)) {
                                newFriendInfo.cstatus = ConstantValue.FRIEND_STATUS_RECEIVED
                                friendAdapter.notifyItemChanged(index)
                            }
                        }
                        // Sent only after an accept, so other EventBus subscribers can reload
                        // their contacts.
                        EventBus.getDefault().post(SyncContactsEvent())
                    }
                }
                RequestState.Status.Error -> {
                    // On error the dialog closes and the row keeps its old status, so the accept
                    // button can be tapped again.
                    loadingDialog.dismiss()
                }
            }
        })
    }
}
