/*
 * Shows a password entry screen that is reached with ucode, tel and code arguments. Tapping submit
 * sends those values, plus the typed password, to LoginViewModel.setPassword. An observer on
 * setPasswordResult reacts when the request reports Success: it opens MainActivity, finishes the
 * host activity and posts LoginSuccessEvent. The back button pops the navigation stack.
 */
package com.app.conversation.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.app.conversation.R
import com.app.conversation.bean.event.LoginSuccessEvent
import com.app.conversation.http.RequestState
import com.app.conversation.index.MainActivity
import com.app.conversation.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

class SetPasswordFragment : Fragment() {
    /**
     * Decoded from the fragment's arguments on first access; reading it throws if any of the three
     * keys is missing or null.
     */
    private val args: SetPasswordFragmentArgs by navArgs()

    /**
     * The factory is called directly rather than through a ViewModelProvider, so the instance is
     * not kept in the ViewModelStore and a recreated fragment gets a new one.
     */
    private val loginViewModel by lazy { defaultViewModelProviderFactory.create(LoginViewModel::class.java) }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_set_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.text_right).text = getString(R.string.text_submit)
        requireView().findViewById<TextView>(R.id.text_right).setOnClickListener {
            val password = requireView().findViewById<EditText>(R.id.edit_password).text.toString()
            // Only an empty string is rejected; a password made of spaces passes this check.
            if (!TextUtils.isEmpty(password)) {
                loginViewModel.setPassword(args.ucode, args.tel, args.code, password, 1)
            } else {
                ToastUtil.showDef(R.string.tips_set_password)
            }
        }
        requireView().findViewById<ImageButton>(R.id.ic_back).setOnClickListener {
            findNavController().popBackStack()
        }
        // Tied to the view lifecycle, so the observer stops when the view is destroyed; any status
        // other than Success is ignored and shows nothing.
        loginViewModel.setPasswordResult.observe(viewLifecycleOwner) {
            when (it.status) {
                RequestState.Status.Success -> {
                    startActivity(Intent(activity, MainActivity::class.java))
                    activity?.finish()
                    EventBus.getDefault().post(LoginSuccessEvent())
                }
                else -> {
                }
            }
        }
    }


}
