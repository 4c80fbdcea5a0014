/*
 * Logs in with phone number and password. A button tap first requires the host LoginActivity's
 * agreement to be checked, then hands both fields to LoginViewModel. The fragment reacts to
 * loginResult by showing a loading dialog, and on success it opens MainActivity and finishes the
 * host activity. The IME "done" key goes through the same button path.
 */
package com.app.conversation.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.app.conversation.R
import com.app.conversation.http.RequestState
import com.app.conversation.index.MainActivity
import com.app.conversation.utils.ToastUtil
import com.app.conversation.view.loadingdialog.LoadingDialog
import kotlinx.android.synthetic.main.fragment_login_by_password.*

class LoginByPasswordFragment : Fragment() {
    private val loadingDialog : LoadingDialog by lazy { LoadingDialog(requireContext()) }
    // The model comes straight from the factory's create, not through a ViewModelProvider, so it
    // is not kept in the ViewModelStore and is built anew for each fragment instance.
    private val loginViewModel : LoginViewModel by lazy { defaultViewModelProviderFactory.create(
        LoginViewModel::class.java) }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_by_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView(){
        text_login_by_verify_code.setOnClickListener {
            // Returns to the previous destination on the back stack rather than navigating
            // forward.
            findNavController().popBackStack()
        }
        btn_login.setOnClickListener {
            // The agreement check applies only when the host is LoginActivity, and under any other
            // host the login goes ahead unchecked.
            if(activity is LoginActivity){
                if(!(activity as LoginActivity).agreed()){
                    ToastUtil.showDef(R.string.privacy_tip)
                    return@setOnClickListener
                }
            }
            loginViewModel.loginByPassword(edit_phone.text.toString(), edit_password.text.toString())
        }
        edit_password.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE){
                // Through the button, so that the agreement check holds here too.
                btn_login.performClick()
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the click.
            return@setOnEditorActionListener false
        }

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so it
        // never touches views that are gone.
        loginViewModel.loginResult.observe(viewLifecycleOwner){ requestState ->
            when(requestState.status){
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    startActivity(Intent(activity, MainActivity::class.java))
                    activity?.finish()
                }
                // An error only hides the dialog, and nothing here shows a message.
                RequestState.Status.Error ->{
                    loadingDialog.dismiss()
                }
            }
        }
    }
}
