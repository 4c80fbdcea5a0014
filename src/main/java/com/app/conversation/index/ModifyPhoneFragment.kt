/*
 * Lets a user change their phone number. The submit action checks that the password, new phone and
 * code fields are filled, then passes them to ModifyInfoViewModel.modifyPhone. Its phoneResult
 * drives a loading dialog and closes the host activity on success. A separate button asks
 * VerifyCodeViewModel for a code once the phone passes isValidPhone, then locks itself for a
 * 60-second countdown. Both view models are scoped to this fragment.
 */
package com.app.conversation.index

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.app.conversation.R
import com.app.conversation.constant.ConstantValue
import com.app.conversation.http.RequestState
import com.app.conversation.login.VerifyCodeViewModel
import com.app.conversation.utils.ToastUtil
import com.app.conversation.utils.isValidPhone
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.ModifyInfoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModifyPhoneFragment : Fragment() {
    val verifyCodeViewModel: VerifyCodeViewModel by viewModels()
    val modifyInfoViewModel: ModifyInfoViewModel by viewModels()
    /**
     * Built only when the first Loading status arrives; it casts the host activity to Context, so
     * the fragment must be attached by then.
     */
    val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(activity as Context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_modify_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = requireView().findViewById<TextView>(R.id.text_title)
        title.text = getString(R.string.title_modify_phone)

        val btn = requireView().findViewById<TextView>(R.id.text_right)
        btn.text = getString(R.string.text_submit)
        btn.visibility = View.VISIBLE
        btn.setOnClickListener {
            val editPassword = requireView().findViewById<EditText>(R.id.edit_input_password)
            // Checks run in the order password, phone, code, and the first empty field shows its
            // message and stops the tap. TextUtils.isEmpty rejects only zero-length text, so a
            // field holding only spaces passes.
            if (TextUtils.isEmpty(editPassword.text.toString())) {
                ToastUtil.showDef(getString(R.string.tips_input_password))
                return@setOnClickListener
            }
            val editPhone = requireView().findViewById<EditText>(R.id.edit_input_phone)
            if (TextUtils.isEmpty(editPhone.text.toString())) {
                ToastUtil.showDef(getString(R.string.tips_input_phone_new))
                return@setOnClickListener
            }
            val editCode = requireView().findViewById<EditText>(R.id.edit_input_code)
            if (TextUtils.isEmpty(editCode.text.toString())) {
                ToastUtil.showDef(getString(R.string.tips_input_code))
                return@setOnClickListener
            }

            // The fields are read again here and passed in the order phone, password, code, which
            // is not the order they were checked in.
            modifyInfoViewModel.modifyPhone(
                requireView().findViewById<EditText>(R.id.edit_input_phone).text.toString(),
                requireView().findViewById<EditText>(R.id.edit_input_password).text.toString(),
                requireView().findViewById<EditText>(R.id.edit_input_code).text.toString()
            )
        }

        // Observing with viewLifecycleOwner ties the observer to the view, so it is removed when
        // the view is destroyed. Success finishes the whole activity, while Error only hides the
        // dialog and shows nothing here. Any other status is ignored.
        modifyInfoViewModel.phoneResult.observe(viewLifecycleOwner) {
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

        val backBtn = requireView().findViewById<ImageButton>(R.id.ic_back)
        // Back only pops the navigation stack and leaves the activity open.
        backBtn?.setOnClickListener {
            findNavController().popBackStack()
        }

        val getVerifyCodeBtn = requireView().findViewById<TextView>(R.id.text_get_code)
        getVerifyCodeBtn.setOnClickListener {
            val phoneNumber = requireView().findViewById<EditText>(R.id.edit_input_phone)
            // Only the phone field is checked here; a code can be requested before any password is
            // typed.
            if (phoneNumber.text.toString().isValidPhone()) {
                verifyCodeViewModel.getVerifyCode(
                    ConstantValue.TYPE_CODE_MODIFY_PHONE,
                    requireView().findViewById<EditText>(R.id.edit_input_phone).text.toString()
                )

                // The button is disabled as soon as the request is sent, whatever its outcome, so
                // repeated taps cannot request codes until the countdown ends.
                it.isEnabled = false
                val countDownTime = 60
                // Count down once per second, then re-enable the button
                lifecycleScope.launch(Dispatchers.Default) {
                    // With countDownTime = 60, i runs from 0 to 59, so the label reads "60s" down
                    // to "1s", and each value is followed by a 1000 ms delay. The loop waits on a
                    // background dispatcher and switches to Main for each view update.
                    for (i in 0 until countDownTime) {
                        withContext(Dispatchers.Main) {
                            val getVerifyCodeBtn =
                                requireView().findViewById<TextView>(R.id.text_get_code)
                            getVerifyCodeBtn.text = (countDownTime - i).toString() + "s"
                        }
                        delay(1000)
                    }
                    withContext(Dispatchers.Main) {
                        // it is the tapped text_get_code view, so this re-enables the same button
                        // that was disabled before the loop.
                        it.isEnabled = true
                        val getVerifyCodeBtn =
                            requireView().findViewById<TextView>(R.id.text_get_code)
                        getVerifyCodeBtn.text = getString(R.string.text_get_code)
                    }
                }
            } else {
                // An invalid number sends no request and starts no countdown.
                Toast.makeText(
                    activity,
                    getString(R.string.tips_tel_number_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
