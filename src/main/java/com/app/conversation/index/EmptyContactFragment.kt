/*
 * Shows a placeholder for an empty contact list, with an optional tip message and two shortcuts.
 * One opens the system contacts screen and the other shares the user's own QR card. The tip
 * travels through the fragment arguments and is read once the view exists.
 */
package com.app.conversation.index

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.app.conversation.R
import com.app.conversation.bean.ContactBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.utils.OnLoginViewListener
import com.app.conversation.utils.UserUtil

class EmptyContactFragment : Fragment() {

    companion object {
        /**
         * Storing the tip in arguments rather than a field lets it survive the fragment being
         * recreated by the framework.
         */
        fun newInstance(tips: String): EmptyContactFragment =
            EmptyContactFragment().apply {
                arguments = Bundle().apply {
                    putString(ParamsKey.tips, tips)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_empty_contact_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { args ->
            if (!TextUtils.isEmpty(args.getString(ParamsKey.tips))) {
                requireView().findViewById<TextView>(R.id.tips_text).apply {
                    text = args.getString(ParamsKey.tips)
                }
            }
        }
        // Both click handlers override onClicked of OnLoginViewListener, not onClick, so any
        // handling that class adds runs before these bodies.
        requireView().findViewById<TextView>(R.id.text_search_contact).setOnClickListener(object :
            OnLoginViewListener() {
            override fun onClicked(v: View) {
                // TYPE_SYSTEM_CONTACT selects the system contact list in ContactsActivity.
                startActivity(ContactsActivity.getIntent(requireContext(),
                    ContactBean.TYPE_SYSTEM_CONTACT))
            }
        })
        requireView().findViewById<TextView>(R.id.text_my_card).setOnClickListener(object :
            OnLoginViewListener() {
            override fun onClicked(v: View) {
                startActivity(Intent(activity, ShareMyQrCodeActivity::class.java).apply {
                    // The profile is read from UserUtil at click time, not when the fragment is
                    // created.
                    putExtra(ParamsKey.userInfo, UserUtil.getUserInfo())
                })
            }
        })
    }

}
