/*
 * Shows a dialog listing the conversation types held by the shared OpenConversationViewModel. A
 * tap writes the chosen item into that ViewModel's chooseType LiveData and dismisses the dialog.
 * Because the ViewModel comes from sharedViewModel, whatever else observes chooseType in the same
 * host sees the choice after the dialog closes.
 */
package com.app.conversation.index

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.conversation.R
import com.app.conversation.adapter.ConversationTypeAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import org.koin.android.viewmodel.ext.android.sharedViewModel

class ChooseConversationTypeFragment : DialogFragment() {

    val mAdapter by lazy {
        ConversationTypeAdapter(R.layout.item_conversantion_type)
    }

    /**
     * sharedViewModel gives the ViewModel owned by the host activity, not one private to this
     * dialog.
     */
    val viewModel: OpenConversationViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.open_conversation_type_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run here, after the view exists, because requireView throws before
        // onCreateView has returned a view.
        initView()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.list_type).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.list_type)
            .addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.list_type).adapter = mAdapter
        // The list is copied into the adapter once, when the view is built, and later changes to
        // conversationTypeList are not observed.
        mAdapter.setNewData(viewModel.conversationTypeList)
        requireView().findViewById<RecyclerView>(R.id.list_type).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // value is set directly, which LiveData allows only on the main thread, where
                // touch callbacks run.
                viewModel.chooseType.value = mAdapter.getItem(position)
                dismiss()
            }
        })
    }
}
