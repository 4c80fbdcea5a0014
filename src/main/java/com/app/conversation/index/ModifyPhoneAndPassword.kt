/*
 * Shows the account settings screen, where rows lead to the phone, password and remove-account
 * screens and a button logs the user out. Results come back through two LiveData observers on the
 * shared SocialViewModel. userDetail fills in a masked phone number. logoutResult drives the
 * loading dialog and then closes the activity and posts a LogoutEvent. getUserDetail runs only
 * after both observers are registered, so its result reaches an observer tied to the view
 * lifecycle.
 */
package com.app.conversation.index

import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.app.conversation.R
import com.app.conversation.bean.event.LogoutEvent
import com.app.conversation.http.RequestState
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.SocialViewModel
import org.greenrobot.eventbus.EventBus

class ModifyPhoneAndPassword : Fragment() {

    /**
     * Scoped to the host activity, so fragments in the same activity share this instance and its
     * userDetail and logoutResult data.
     */
    val socialViewModel: SocialViewModel by activityViewModels()

    /**
     * Built on first use, which happens inside the logoutResult observer while the fragment is
     * attached to an activity.
     */
    val loadingDialog: LoadingDialog by lazy { LoadingDialog(activity) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_modify_phone_and_password, container, false)


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.text_title).text = "账号"
        requireView().findViewById<RelativeLayout>(R.id.layout_phone)
            .setOnClickListener {
                findNavController().navigate(R.id.action_modifyPhoneAndPassword_to_modifyPhoneFragment)
            }

        requireView().findViewById<RelativeLayout>(R.id.layout_modify_password)
            .setOnClickListener {
                findNavController().navigate(R.id.action_modifyPhoneAndPassword_to_modifyPasswordFragment)
            }

        requireView().findViewById<Button>(R.id.btn_logout)
            .setOnClickListener {
                socialViewModel.logout()
            }

        // OR-ing keeps the paint's existing flags and only adds the underline bit.
        requireView().findViewById<TextView>(R.id.btn_remove_account)
            .paint.run { flags = flags or Paint.UNDERLINE_TEXT_FLAG }
        requireView().findViewById<TextView>(R.id.btn_remove_account)
            .setOnClickListener {
                findNavController().navigate(R.id.action_modifyPhoneAndPassword_to_removeAccountFragment)
            }

        socialViewModel.userDetail.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            val phone = it?.profile?.tel
            // Blank or missing numbers leave the view's text unchanged.
            if (!TextUtils.isEmpty(phone)) {
                // mask the middle digits of the phone number
                requireView().findViewById<TextView>(R.id.text_phone).text =
                    it?.profile?.tel?.replaceRange(3, 7, "****")
            }
        })
        socialViewModel.logoutResult.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer {
                when (it.status) {
                    RequestState.Status.Loading -> {
                        loadingDialog.show()
                    }
                    // Success and Error are handled the same way, so a failed logout still
                    // finishes the activity and posts LogoutEvent; any other status does nothing.
                    RequestState.Status.Success,
                    RequestState.Status.Error -> {
                        loadingDialog.dismiss()
                        activity?.finish()

                        EventBus.getDefault().post(LogoutEvent())
                    }
                    else -> {}
                }

            })

        // Requested after the observers are attached so the first userDetail value reaches the
        // phone row.
        socialViewModel.getUserDetail()

    }

}
