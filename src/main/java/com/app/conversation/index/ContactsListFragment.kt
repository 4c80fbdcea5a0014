/*
 * Shows the contacts screen. It sets up the shared header: the back button and right-hand text are
 * hidden, and the add button opens ContactsActivity for system contacts. It pins a
 * NewFriendFragment in one frame. A second frame switches between the app contact list and an
 * empty view whenever viewModel.hasContacts emits. refresh() asks the view model to recheck
 * through regetHasContact. Back presses close the host activity.
 */
package com.app.conversation.index

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import com.app.conversation.R
import com.app.conversation.base.BaseFragment
import com.app.conversation.bean.ContactBean
import com.app.conversation.utils.OnLoginViewListener
import com.app.conversation.utils.getStatusBarHeight
import org.koin.android.viewmodel.ext.android.viewModel

class ContactsListFragment : BaseFragment(R.layout.fragment_contacts_list) {
    /**
     * Scoped to this fragment, so it lives and dies with it rather than with the activity.
     */
    val viewModel by viewModel<ContactsViewModel>()


    override fun refresh() {
        super.refresh()
        // Runs after the base refresh; only the view model is asked here, and the container
        // changes only through the hasContacts observer below.
        viewModel.regetHasContact()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.ic_back).isVisible = false
        requireView().findViewById<TextView>(R.id.text_title).apply {
            text = getString(R.string.title_contact)
        }
        requireView().findViewById<ImageButton>(R.id.ib_right).setImageResource(R.drawable.ic_bar_add)
        requireView().findViewById<ImageButton>(R.id.ib_right).isVisible = true
        // The add action goes through OnLoginViewListener, whose onClicked is what fires on tap.
        requireView().findViewById<ImageButton>(R.id.ib_right).setOnClickListener(object : OnLoginViewListener(){
            override fun onClicked(v: View) {
                startActivity(ContactsActivity.getIntent(requireContext(), ContactBean.TYPE_SYSTEM_CONTACT))
            }
        })
        requireView().findViewById<TextView>(R.id.text_right).isVisible = false

        // The cast requires the head layout to sit in a LinearLayout; pushing it down by the
        // status bar height keeps it below the system bar.
        requireView().findViewById<LinearLayout>(R.id.layout_head_view).also {
            (it.layoutParams as LinearLayout.LayoutParams).topMargin = requireContext().getStatusBarHeight()
        }
        // A NewFriendFragment kept or restored by the child fragment manager stays.
        if (childFragmentManager.findFragmentById(R.id.frame_new_friend) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.frame_new_friend, NewFriendFragment())
                .commit()
        }


        // True puts the app contact list in frame_container, false the empty view, in place of
        // what it held.
        viewModel.hasContacts.observe(viewLifecycleOwner){
            // Every emission commits a fresh replace, so a repeated true still builds a new
            // ContactsFragment.
            if(it){
                childFragmentManager.beginTransaction()
                    .replace(R.id.frame_container,ContactsFragment.newInstance(ContactBean.TYPE_APP_CONTACT))
                    .commit()
            }else{
                childFragmentManager.beginTransaction()
                    .replace(R.id.frame_container, EmptyContactFragment())
                    .commit()
            }
        }

        // Enabled while the view is started; back finishes the whole host activity instead of
        // popping child fragments.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }

        })


    }

}
