/*
 * Lets the user pick app contacts and create an open conversation. Title, thumbnail URL, comment
 * type, invite mode and description come from the navigation args. On tap of the right-hand text,
 * the selected contacts' uids are joined into a comma list and sent to createConversation as a
 * virtual conversation. Both view models are activity-scoped, so selections and results are shared
 * with other fragments of that activity. createConversationResult drives a loading dialog and, on
 * success, moves into ChatActivity.
 */
package com.app.conversation.index

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.app.conversation.R
import com.app.conversation.bean.ContactBean
import com.app.conversation.constant.ConstantValue
import com.app.conversation.http.RequestState
import com.app.conversation.view.loadingdialog.LoadingDialog
import org.koin.android.viewmodel.ext.android.sharedViewModel

/**
 * 选择好友并创建公开会话
 * */
class CreateOpenConversationFragment : Fragment() {
    val navArgs by navArgs<CreateOpenConversationFragmentArgs>()
    /**
     * Shared with the activity, so the create result is observed from the same instance other
     * fragments of that activity use.
     */
    val viewModel by sharedViewModel<OpenConversationViewModel>()
    val contactViewModel by sharedViewModel<ContactsViewModel>()

    /**
     * Built on first use, which is the first Loading status, from whatever activity the fragment
     * holds then.
     */
    private val loadingDialog by lazy {
        LoadingDialog(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_open_conversation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.text_title).apply {
            text = getString(R.string.title_choose_user)
        }
        requireView().findViewById<TextView>(R.id.text_right).apply {
            text = getString(R.string.text_create_conversation)
        }
        requireView().findViewById<TextView>(R.id.text_right).also {
            it.isVisible = true
        }
        requireView().findViewById<ImageButton>(R.id.ic_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                findNavController().navigateUp()
            }
        })

        //限制加入时，需先选择联系人才能创建
        if (navArgs.invite == ConstantValue.GROUP_JOIN_LIMIT) {
            // Only the starting state; the selectContacts observer below takes over once it
            // delivers a value.
            requireView().findViewById<TextView>(R.id.text_right).isEnabled = false
        }

        requireView().findViewById<TextView>(R.id.text_right).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // Example: selected uids 12, 34 and 56 give "12,34,56"; an empty or null selection
                // gives an empty string.
                val buffer = StringBuilder()
                contactViewModel.selectContacts.value?.forEachIndexed { index, contactBean ->
                    buffer.append(contactBean.uid)
                    // Re-reads the live value's size at each step to decide whether a separator
                    // follows.
                    if (index != contactViewModel.selectContacts.value!!.size - 1) {
                        buffer.append(",")
                    }
                }

                val title = navArgs.title
                val thumbnail = navArgs.url
                val allowCommentType = navArgs.type
                val members = buffer.toString()
                // Every conversation made here uses this type, whatever the args hold.
                val conversationType = ConstantValue.VIRTUAL_CONVERSATION

                viewModel.createConversation(
                    conversationType,
                    title,
                    thumbnail,
                    allowCommentType,
                    members,
                    navArgs.invite,
                    navArgs.desc
                )
            }
        })


        contactViewModel.getContacts(ContactBean.TYPE_APP_CONTACT_CHOOSE).observe(viewLifecycleOwner) {
            // When joining is unrestricted, the chooser is shown even with no contacts, since
            // creating then needs no members; otherwise an empty list shows the
            // create-conversation tip.
            // A later emission, or a restored child, keeps the chooser already shown and its ticks.
            val shown = childFragmentManager.findFragmentById(R.id.frame_container)
            if (it.isNotEmpty() || navArgs.invite == ConstantValue.GROUP_JOIN_NO_LIMIT) {
                if (shown !is ContactsFragment) childFragmentManager.beginTransaction()
                    .replace(
                        R.id.frame_container,
                        ContactsFragment.newInstance(ContactBean.TYPE_APP_CONTACT_CHOOSE)
                    )
                    .commit()
            } else {
                // Each empty emission replaces the frame again with a new tip fragment.
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.frame_container,
                        EmptyContactFragment.newInstance(getString(R.string.tips_create_conversation))
                    )
                    .commit()
            }
        }

        contactViewModel.selectContacts.observe(viewLifecycleOwner) {
            if (navArgs.invite == ConstantValue.GROUP_JOIN_LIMIT) {
                // Under limited joining the create text is enabled exactly while at least one
                // contact is selected. In other modes selection does not touch it.
                requireView().findViewById<TextView>(R.id.text_right).isEnabled = it.isNotEmpty()
            }
        }

        viewModel.createConversationResult.observe(viewLifecycleOwner) {

            when (it.status) {
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    // finish() does not detach the fragment at once, so requireContext() on the
                    // next line still works.
                    activity?.finish()
                    // A null result opens the chat with an empty id.
                    ChatActivity.launch(requireContext(), it.data ?: "")
                }
                RequestState.Status.Error -> {
                    // On error only the dialog closes, the screen stays, and the create text can
                    // be tapped again.
                    loadingDialog.dismiss()
                }
                else -> {
                    // 其他状态不处理
                }
            }
        }

    }


}
