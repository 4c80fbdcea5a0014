/*
 * Shows a five-column grid of members for one group id, in one of three list kinds chosen by an
 * int type. launch packs the gid, the type and an optional total into the intent extras. initView
 * reads them back to pick the title and to ask GroupMemberViewModel for the matching data, which
 * it streams into the adapter. It also shows the total when one was given. Tapping a member opens
 * UserPageActivity for that uid, carrying the same gid.
 */
package com.app.conversation.index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.conversation.R
import com.app.conversation.adapter.GroupMemberAdapter
import com.app.conversation.adapter.OnItemClickListener
import com.app.conversation.base.BaseActivity
import com.app.conversation.bean.GroupMemberBean
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.viewmodel.GroupMemberViewModel

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class GroupMemberActivity : BaseActivity() {

    /**
     * The TYPE values pick the title and are also passed on as the type argument of
     * getGroupMember.
     */
    companion object {
        val TYPE_FOLLOW = 0
        val TYPE_JOIN = 1
        val TYPE_FOOTPRINT = 2

        fun launch(context: Context, gid: String, type: Int, total: Int? = null) {
            val intent = Intent(context, GroupMemberActivity::class.java)
            val data = Bundle()
            data.putString(ParamsKey.gid, gid)
            data.putInt(ParamsKey.type, type)
            // Leaving the key out, rather than writing a default, lets initView tell "no total"
            // apart from a total of 0.
            total?.let { data.putInt(ParamsKey.count, it) }
            intent.putExtras(data)
            context.startActivity(intent)
        }
    }

    val viewModel by viewModels<GroupMemberViewModel>()
    val groupMemberAdapter by lazy { GroupMemberAdapter() }

    private val onItemClickListener = object : OnItemClickListener<GroupMemberBean> {
        override fun onItemClick(data: GroupMemberBean) {
            // A missing gid extra falls back to an empty string here, as it does for the member
            // query.
            startActivity(
                UserPageActivity.intent(
                    this@GroupMemberActivity,
                    data.uid,
                    ConstantValue.ADD_FRIEND_BY_CONVERSATION,
                    intent.extras?.getString(ParamsKey.gid) ?: ""
                )
            )
        }

        override fun onDelete(data: GroupMemberBean) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_member)
        initView()
    }

    private fun initView() {
        // Bundle.getInt returns 0 for a missing key, so a bundle without a type yields
        // TYPE_FOLLOW; TYPE_JOIN applies only when there are no extras at all.
        val type = intent.extras?.getInt(ParamsKey.type) ?: TYPE_JOIN
        findViewById<TextView>(R.id.text_title).run {
            // The else branch covers TYPE_JOIN and any unknown value.
            text = when (type) {
                TYPE_FOOTPRINT -> getString(R.string.title_group_footprint)
                TYPE_FOLLOW -> getString(R.string.title_group_follow)
                else -> getString(R.string.title_group_member)
            }
        }

        findViewById<RecyclerView>(R.id.list_member).run {
            layoutManager = GridLayoutManager(this@GroupMemberActivity, 5)
            adapter = groupMemberAdapter
            groupMemberAdapter.setOnItemClickListener(onItemClickListener)
        }

        // lifecycleScope cancels this collection when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.getGroupMember(intent.extras?.getString(ParamsKey.gid) ?: "", type)
                .collect {
                    groupMemberAdapter.submitData(it)
                }
        }

        // Shown only when launch was given a total.
        intent.extras?.takeIf { it.containsKey(ParamsKey.count) }?.getInt(ParamsKey.count)?.let { count ->
            findViewById<TextView>(R.id.text_right).run {
                text = count.toString()
                // Only the color changes here; the text itself is the bare number.
                setTextColor(ContextCompat.getColor(this@GroupMemberActivity, R.color.colorAccent))
            }
        }

    }
}
