/*
 * Shows a list of open groups for a type and id taken from the fragment's arguments, and opens a
 * chat when a row is tapped. Each list emitted by the shared view model goes to the adapter, and
 * the adapter's item count is then posted back to the view model. Create the fragment with
 * newInstance so both arguments are set.
 */
package com.app.conversation.index

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.R
import com.app.conversation.adapter.DiscoveryListAdapter
import com.app.conversation.adapter.SimpleOnItemClickListener
import com.app.conversation.bean.GroupBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.viewmodel.OpenGroupListViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.viewmodel.ext.android.sharedViewModel

class OpenGroupFragment : Fragment(R.layout.fragment_open_group_list) {
    /**
     * Koin's sharedViewModel scopes this to the host activity, so the posted listCount can be seen
     * by other screens in that activity.
     */
    val viewModel: OpenGroupListViewModel by sharedViewModel()
    val adapter = DiscoveryListAdapter()
    /**
     * Read once, on first use in onViewCreated; a missing argument gives an empty string.
     */
    val type: String by lazy { arguments?.getString(ParamsKey.ltype) ?: "" }
    val mixid: String by lazy { arguments?.getString(ParamsKey.mixid) ?: "" }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each emission is observed only while the view exists and starts both coroutines below
        // again.
        viewModel.getOpenGroupList(type, mixid).observe(viewLifecycleOwner) {
            // This runs in its own coroutine, so the count report below does not wait for it.
            lifecycleScope.launch {
                adapter.submitData(it)
            }
            // Report the item count once the adapter has had a moment to apply the new data
            lifecycleScope.launch {
                delay(200)
                // itemCount is read 200 ms after the emission, for example 0 for an empty list.
                viewModel.listCount.postValue(adapter.itemCount)
            }
        }
        adapter.setOnItemClickListener(object : SimpleOnItemClickListener<GroupBean>() {
            override fun onItemClick(data: GroupBean) {
                ChatActivity.launch(requireContext(), data)
            }
        })
        val list = requireView().findViewById<RecyclerView>(R.id.list_open)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        list.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bg_view_line)!!)
        })
    }

    companion object {
        /**
         * Both values go into the arguments bundle, where the lazy fields above read them back.
         */
        fun newInstance(type: String, mixid: String) = OpenGroupFragment().apply {
            arguments = Bundle().apply {
                putString(ParamsKey.ltype, type)
                putString(ParamsKey.mixid, mixid)
            }
        }
    }
}
