/*
 * Lets the user ask for a login verification code for a phone number, then opens the code-entry
 * screen once the request succeeds. The login button checks privacy consent (only when the host is
 * a LoginActivity) and an 11-character number, then asks the view model for a code. The view
 * model's result is observed for the view's lifetime. The requestOutDate flag is cleared before
 * each request and set on success, so a result that was already handled does not navigate again.
 * An error whose data equals USER_INFO_NOT_EXIST resends the same number as a registration-code
 * request.
 */
package com.app.conversation.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.app.conversation.R
import com.app.conversation.constant.ConstantValue
import com.app.conversation.http.ErrorCode
import com.app.conversation.http.RequestState
import com.app.conversation.utils.ToastUtil

class LoginByVerifyCodeFragment: Fragment(R.layout.fragment_login_by_verify_code) {
    private val verifyCodeViewModel by lazy {
        defaultViewModelProviderFactory.create(VerifyCodeViewModel::class.java)
    }

    /**
     * Becomes true once a success has led to navigation. LiveData gives a new observer its last
     * value, so when the view is rebuilt this flag makes the observer ignore that old success.
     */
    private var requestOutDate: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<Button>(R.id.btn_login).setOnClickListener {
            // Hosts other than LoginActivity skip the consent check entirely.
            if (activity is LoginActivity) {
                if (!((activity as LoginActivity).agreed())) {
                    ToastUtil.showDef(R.string.privacy_tip)
                    return@setOnClickListener
                }
            }
            val tel = requireView().findViewById<EditText>(R.id.edit_phone).text.toString().trim()
            // Only the trimmed character count is checked. For example, "138 0000 0000" has 13
            // characters and is rejected, while any 11 characters pass.
            if (tel.length != 11) {
                Toast.makeText(activity, getString(R.string.tips_tel_number_error), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Cleared so the result of this new request is acted on.
            requestOutDate = false
            verifyCodeViewModel.getVerifyCode(ConstantValue.TYPE_CODE_LOGIN, tel)
        }

        // 切换密码登录
        requireView().findViewById<TextView>(R.id.text_login_by_password).setOnClickListener {
            findNavController().navigate(R.id.action_loginByVerifyCodeFragment_to_loginByPasswordFragment)
        }

        verifyCodeViewModel.result.observe(viewLifecycleOwner) {
            if (requestOutDate) return@observe
            when (it.status) {
                RequestState.Status.Success -> {
                    requestOutDate = true
                    // The number is read from the field again when the response arrives. The code
                    // type comes from the result data, falling back to TYPE_CODE_LOGIN when that
                    // is null.
                    findNavController().navigate(
                        LoginByVerifyCodeFragmentDirections.actionLoginByVerifyCodeFragmentToInputVerifyCodeFragment(
                            requireView().findViewById<EditText>(R.id.edit_phone).text.toString().trim(),
                            it.data ?: ConstantValue.TYPE_CODE_LOGIN)
                    )
                }
                RequestState.Status.Error -> {
                    // 错误码为 100 时改为请求注册验证码
                    if (it.data == ErrorCode.USER_INFO_NOT_EXIST) {
                        // This request's result comes back through this same observer.
                        // requestOutDate is still false, so its success navigates like a login
                        // code does.
                        verifyCodeViewModel.getVerifyCode(ConstantValue.TYPE_CODE_REGIST, requireView().findViewById<EditText>(R.id.edit_phone).text.toString().trim())
                    }
                }
                else -> {}
            }
        }
    }
}
