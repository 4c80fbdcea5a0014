/*
 * Shows the paged list of open conversations, with a header whose right button opens
 * OpenConversationActivity. DiscoveryViewModel supplies a LiveData of PagingData, and onCreate
 * feeds each value into DiscoveryListAdapter. onViewCreated then wires the header, the recycler
 * view and the back handling onto the current view. Tapping a row opens ChatActivity with that
 * row's GroupBean.
 */
package com.app.conversation.index

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.R
import com.app.conversation.adapter.DiscoveryListAdapter
import com.app.conversation.adapter.SimpleOnItemClickListener
import com.app.conversation.base.BaseRefreshFragment
import com.app.conversation.bean.GroupBean
import com.app.conversation.utils.OnLoginViewListener
import com.app.conversation.utils.getStatusBarHeight
import kotlinx.coroutines.launch

class DiscoveryFragment : BaseRefreshFragment(R.layout.fragment_discovery) {

    val viewModel by viewModels<DiscoveryViewModel>()
    val adapter = DiscoveryListAdapter()

    override fun onRefresh(background: Boolean) {
        // notifyDataSetChanged only rebinds the rows already loaded and does not invalidate the
        // PagingSource, so no page is fetched again here.
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed for the fragment's life, as the adapter is kept: a recreated view still gets
        // each new generation.
        viewModel.discoveryList.observe(this) {
            // submitData suspends for as long as this generation is being collected, so it runs in
            // the fragment's lifecycleScope, which cancels it when the fragment is destroyed.
            lifecycleScope.launch { adapter.submitData(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView looks up every widget through view, which has been set by the time
        // onViewCreated runs.
        initView()

        // Back closes the whole hosting activity instead of popping this fragment, while this view
        // is shown.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(
            true
        ) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        })
    }

    private fun initView() {
        view?.findViewById<ImageButton>(R.id.ic_back)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.text_title)?.text = getString(R.string.title_open_conversation)
        view?.findViewById<ImageButton>(R.id.ib_right)?.setImageResource(R.drawable.ic_bar_add)
        view?.findViewById<ImageButton>(R.id.ib_right)?.visibility = View.VISIBLE
        view?.findViewById<ImageButton>(R.id.ib_right)?.setOnClickListener(object : OnLoginViewListener() {
            override fun onClicked(v: View) {
                startActivity(Intent(activity, OpenConversationActivity::class.java))
            }
        })
        (view?.findViewById<LinearLayout>(R.id.layout_head_view)?.layoutParams as LinearLayout.LayoutParams).topMargin =
            requireContext().getStatusBarHeight()
        // The listener is set on the adapter, which outlives the view, so each recreated view
        // replaces it with a fresh one bound to the current fragment.
        adapter.setOnItemClickListener(object : SimpleOnItemClickListener<GroupBean>() {
            override fun onItemClick(data: GroupBean) {
                ChatActivity.launch(requireContext(), data)
            }
        })
        // The layout manager, adapter and divider are attached again on each view creation, and
        // rows already loaded reappear because the adapter instance is reused.
        view?.findViewById<RecyclerView>(R.id.list_discovery)?.layoutManager =
            LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.list_discovery)?.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.list_discovery)
            ?.addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                ).apply {
                    // The !! throws if the divider drawable cannot be loaded, instead of falling
                    // back to the default divider.
                    setDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.bg_view_line
                        )!!
                    )
                }
            )
    }

    override fun needAutoRefresh(): Boolean {
        return true
    }
}
