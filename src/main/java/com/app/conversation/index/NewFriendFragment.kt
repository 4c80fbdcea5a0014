/*
 * Shows a badge for pending new-contact notices and opens the new-friend list when tapped. An
 * observer on the view model's newContactsMessage shows the red count and the sender's avatar
 * while the count is positive, and hides both otherwise. A click clears the message to a zero
 * count, which sends the observer to its hiding branch, and then starts NewFriendListActivity.
 */
package com.app.conversation.index

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.app.conversation.R
import com.app.conversation.bean.NewContactsMessage
import com.app.conversation.utils.OnLoginViewListener
import com.app.conversation.utils.loadUserAvatar
import org.koin.android.viewmodel.ext.android.sharedViewModel

class NewFriendFragment : Fragment(R.layout.fragment_new_friend) {

    /**
     * Scoped to the host activity through sharedViewModel, so any fragment of that activity reads
     * and writes the same newContactsMessage.
     */
    val viewModel: ContactsViewModel by sharedViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.newContactsMessage.observe(viewLifecycleOwner, Observer {
            // A null message or a count of zero or less hides the badge; for example, a count of 3
            // shows "3" along with the avatar.
            if (it != null && it.count > 0) {
                requireView().findViewById<TextView>(R.id.red_point).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.red_point).text = it.count.toString()
                requireView().findViewById<ImageView>(R.id.iv_avatar).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_avatar).loadUserAvatar(it.avatar)
            } else {
                requireView().findViewById<TextView>(R.id.red_point).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_avatar).visibility = View.GONE
            }
        })
        requireView().findViewById<RelativeLayout>(R.id.root_view).setOnClickListener(object : OnLoginViewListener(){
            override fun onClicked(v: View) {
                // The reset comes before navigation, so the badge is already hidden when the user
                // returns.
                viewModel.newContactsMessage.value = NewContactsMessage(0,"")
                startActivity(Intent(activity,NewFriendListActivity::class.java))
            }

        })
    }

}
