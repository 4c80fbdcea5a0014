/*
 * Lets the user delete their account by requesting a verification code, entering it and confirming
 * in a dialog. The phone number comes from the `userDetail` of the activity-scoped
 * `SocialViewModel`, so it depends on details loaded by that shared model. The code request goes
 * through a fragment-scoped `VerifyCodeViewModel`. Removal goes through `SocialViewModel`, whose
 * `removeAccountResult` drives a loading dialog and, on success, finishes the activity and posts a
 * `LogoutEvent`.
 */
package com.app.conversation.index

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.app.conversation.R
import com.app.conversation.bean.event.LogoutEvent
import com.app.conversation.constant.ConstantValue
import com.app.conversation.http.RequestState
import com.app.conversation.login.VerifyCodeViewModel
import com.app.conversation.utils.AlertDialogUtil
import com.app.conversation.utils.ToastUtil
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.SocialViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class FragmentRemoveAccount : Fragment(R.layout.fragment_remove_account) {

    /**
     * Scoped to the host activity, so `userDetail` and `removeAccountResult` are shared with the
     * activity's other fragments rather than created fresh here.
     */
    val socialViewModel: SocialViewModel by activityViewModels()

    val verifyCodeViewModel: VerifyCodeViewModel by viewModels()

    /**
     * Lazy, so the dialog is built on its first use, which is the first Loading status, while the
     * fragment is attached.
     */
    val loadingDialog: LoadingDialog by lazy { LoadingDialog(activity) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.text_title).text =
            getString(R.string.remove_account)
        requireView().findViewById<ImageButton>(R.id.ic_back)?.setOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<TextView>(R.id.text_right).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.text_get_code).apply {
            setOnClickListener {
                // If `userDetail` has not loaded yet, `getTel` supplies an empty phone number.
                verifyCodeViewModel.getVerifyCode(ConstantValue.TYPE_CODE_LOGOUT, getTel())

                it.isEnabled = false
                // 60-second countdown before another code can be requested
                lifecycleScope.launch(Dispatchers.Default) {
                    // With i running 0..59 the label shows 60s down to 1s, one second each, before
                    // the button is re-enabled.
                    for (i in 0 until 60) {
                        // The loop runs on `Dispatchers.Default`, so each label update is switched
                        // to the main thread.
                        withContext(Dispatchers.Main) {
                            requireView().findViewById<TextView>(R.id.text_get_code).text = "${60 - i}s"
                        }
                        delay(1000)
                    }

                    withContext(Dispatchers.Main) {
                        it.isEnabled = true
                        requireView().findViewById<TextView>(R.id.text_get_code).text = getString(R.string.text_get_code)
                    }
                }
            }
        }

        requireView().findViewById<Button>(R.id.btn_remove_account).apply {
            setOnClickListener {
                val codeEditText = requireView().findViewById<EditText>(R.id.edit_code)
                // Only emptiness is checked here; the code is sent as typed.
                if (TextUtils.isEmpty(codeEditText.text.toString())) {
                    ToastUtil.showDef(R.string.tips_input_code)
                    return@setOnClickListener
                }

                AlertDialogUtil.showConfirmDialog(
                    requireContext(),
                    "注销后账号不可恢复，如钱包内有余额将视为自动放弃!",
                    "确认注销",
                    "取消"
                ) {
                    // The code field is read again at confirm time, so the value sent is whatever
                    // the field holds when the user accepts.
                    socialViewModel.removeAccount(
                        getTel(),
                        requireView().findViewById<EditText>(R.id.edit_code).text.toString()
                    )
                }
            }
        }

        socialViewModel.userDetail.observe(viewLifecycleOwner) {
            // Masks characters 3 to 6 of the number, e.g. "13812345678" becomes "138****5678".
            requireView().findViewById<TextView>(R.id.text_phone).text = it?.profile?.tel?.replaceRange(3, 7, "****")?.toString()
        }

        socialViewModel.removeAccountResult.observe(viewLifecycleOwner) {
            when (it.status) {
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()

                    // Finishes the activity first, then notifies `LogoutEvent` subscribers.
                    activity?.finish()

                    EventBus.getDefault().post(LogoutEvent())
                }
                // On failure only the loading dialog is closed; this observer shows no message.
                RequestState.Status.Error -> {
                    loadingDialog.dismiss()
                }
                else -> {}
            }
        }
    }

    /**
     * Falls back to an empty string when the user detail or profile is missing.
     */
    private fun getTel() = socialViewModel.userDetail.value?.profile?.tel ?: ""
}
