/*
 * Lets the signed-in user set or change their password using a verification code. onViewCreated
 * sets up the title, the back button, the submit action and the code button. It observes two
 * LiveData sources: the shared user detail, which supplies the phone number through getTel, and
 * the set-password result, which drives the loading dialog. A background phone check switches the
 * password hint when the account has no initial password. Both the submit and the code requests
 * read the phone through getTel, so they use whatever user detail is loaded at click time.
 */
package com.app.conversation.index

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.app.conversation.R
import com.app.conversation.base.BaseApplication
import com.app.conversation.constant.ConstantValue
import com.app.conversation.http.ExceptionHandler
import com.app.conversation.http.RequestState
import com.app.conversation.login.LoginViewModel
import com.app.conversation.login.VerifyCodeViewModel
import com.app.conversation.utils.ToastUtil
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.ModifyInfoViewModel
import com.app.conversation.viewmodel.SocialViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 修改密码页面
 */
class ModifyPasswordFragment : Fragment() {
    /**
     * Scoped to the activity, so user detail loaded by other screens in the same activity is
     * visible here; the other three view models belong to this fragment alone.
     */
    val socialViewModel: SocialViewModel by activityViewModels()
    val modifyInfoViewModel: ModifyInfoViewModel by viewModels()
    val verifyCodeViewModel: VerifyCodeViewModel by viewModels()
    val loginViewModel: LoginViewModel by viewModels()
    /**
     * Lazy, so the dialog is built only at the first Loading state, when the fragment is attached
     * and its activity is available.
     */
    val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(this.activity)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_modify_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.text_title).text =
            getString(R.string.text_modify_password)
        requireView().findViewById<ImageButton>(R.id.ic_back)?.setOnClickListener {
            findNavController().popBackStack()
        }
        val textRight = requireView().findViewById<TextView>(R.id.text_right)
        textRight.text = (getString(R.string.text_submit))
        textRight.visibility = View.VISIBLE
        // Checks the code first and then the password, showing a toast and stopping at the first
        // empty field, so at most one tip appears per tap.
        textRight.setOnClickListener {
            val code = requireView().findViewById<EditText>(R.id.edit_code)
            if (TextUtils.isEmpty(code.text.toString())) {
                ToastUtil.showDef(R.string.tips_input_code)
                return@setOnClickListener
            }
            val password = requireView().findViewById<EditText>(R.id.edit_password)
            if (TextUtils.isEmpty(password.text.toString())) {
                ToastUtil.showDef(R.string.tips_input_new_password)
                return@setOnClickListener
            }
            loginViewModel.setPassword(
                BaseApplication.userCode, getTel(),
                requireView().findViewById<EditText>(R.id.edit_code).text.toString(),
                requireView().findViewById<EditText>(R.id.edit_password).text.toString(), 0
            )
        }
        // Success finishes the whole host activity rather than only popping this fragment; Error
        // just hides the dialog, and any other status is ignored.
        loginViewModel.setPasswordResult.observe(viewLifecycleOwner) {
            when (it.status) {
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    activity?.finish()
                }
                RequestState.Status.Error -> {
                    loadingDialog.dismiss()
                }
                else -> {

                }
            }

        }
        socialViewModel.userDetail.observe(viewLifecycleOwner) {
            // Masks the characters at indices 3 to 6, e.g. "13812345678" becomes "138****5678"; a
            // null profile or phone sets the text to null.
            requireView().findViewById<TextView>(R.id.text_phone).text =
                it?.profile?.tel?.replaceRange(3, 7, "****")?.toString()
        }
        // Runs off the main thread, and the handler does nothing, so a failed check leaves the
        // default hint in place.
        lifecycleScope.launch(
            Dispatchers.IO +
                    ExceptionHandler.exceptionHandler {

                    }
        ) {
            val checkResult = modifyInfoViewModel.checkPhone(getTel())
            withContext(Dispatchers.Main) {
                // Only an inited_pwd of exactly 0 changes the hint; a null result or any other
                // value keeps the default.
                if (checkResult?.inited_pwd == 0) {
                    requireView().findViewById<EditText>(R.id.edit_password).hint =
                        getString(R.string.title_set_password)
                }
            }
        }
        // Requests a code for the modify-password type, then locks the button for a countdown so
        // repeated taps cannot send new requests.
        requireView().findViewById<TextView>(R.id.text_get_code).setOnClickListener {
            verifyCodeViewModel.getVerifyCode(
                ConstantValue.TYPE_CODE_MODIFY_PASSOWRD,
                getTel()
            )
            it.isEnabled = false
            lifecycleScope.launch(Dispatchers.Default) {
                // The index runs from 0 to 59, so the label counts "60s" down to "1s", with one
                // step about every second.
                repeat(60) {
                    withContext(Dispatchers.Main) {
                        requireView().findViewById<TextView>(R.id.text_get_code).text =
                            "${60 - it}s"
                    }
                    delay(1000)
                }
                withContext(Dispatchers.Main) {
                    // Here "it" refers to the clicked view again, because the repeat index is out
                    // of scope, so the same button that was disabled is re-enabled.
                    it.isEnabled = true
                    requireView().findViewById<TextView>(R.id.text_get_code).text =
                        getString(R.string.text_get_code)
                }
            }
        }
    }

    /**
     * Returns an empty string when user detail, its profile or its phone is missing.
     */
    fun getTel(): String {
        return socialViewModel.userDetail.value?.profile?.tel ?: ""
    }
}
