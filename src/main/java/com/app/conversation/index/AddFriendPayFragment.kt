/*
 * Lets the user pay to send a friend request to the user identified by puid. The observer on the
 * activity-shared AddFriendViewModel.addFriendBean fills in the tips, the required amount, the
 * wallet balance and the default payment radio. The pay button builds a JSON payload and, on an IO
 * coroutine, asks PayViewModel for an order. It then either finishes at once when the order is
 * already paid, or runs Alipay and polls the order status. A text watcher keeps the pay button
 * enabled only while the entered amount reaches the required one.
 */
package com.app.conversation.index

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.app.conversation.R
import com.app.conversation.bean.ApplyFriendBean
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.utils.ToastUtil
import com.app.conversation.utils.UserUtil
import com.app.conversation.utils.toMoneyFormat
import com.app.conversation.utils.yuanString2Fen
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.AddFriendViewModel
import com.app.conversation.viewmodel.PayViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel

class AddFriendPayFragment : Fragment(R.layout.fragment_add_friend_need_pay) {
    /**
     * Koin sharedViewModel scopes this to the host activity, so addFriendBean holds whatever the
     * activity or a sibling fragment loaded.
     */
    val viewModel: AddFriendViewModel by sharedViewModel()
    val payViewModel: PayViewModel by viewModels()
    val contactViewModel: ContactsViewModel by viewModel()
    /**
     * Falls back to ADD_FRIEND_BY_CARD both when there are no arguments and when the key is
     * absent, as with the one-argument newInstance.
     */
    private val mType by lazy { arguments?.getInt(ParamsKey.mtype, ConstantValue.ADD_FRIEND_BY_CARD) ?: ConstantValue.ADD_FRIEND_BY_CARD }
    private val mFrom by lazy { arguments?.getString(ParamsKey.mfrom) ?: "" }
    private val puid by lazy { arguments?.getString(ParamsKey.puid) ?: "" }
    /**
     * Lazy, so requireContext is first called on use, after the fragment is attached.
     */
    val loadingDialog by lazy { LoadingDialog(requireContext()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        println("puid:$puid,mtype:$mType,mfrom:$mFrom")
        // Each new bean rewrites every field below, including which payment radio is checked.
        viewModel.addFriendBean.observe(viewLifecycleOwner, Observer<ApplyFriendBean> { data ->
            SpannableString(getString(R.string.format_add_friend_distance,
                String.format("%.1f", data.distance / 1000f),
                String.format("%.1f", data.distance / 1000f)
            ))
                .also {
                    val payHim = getString(R.string.pay_him)
                    // The span is only set when the pay_him text occurs in the formatted string,
                    // since a negative start index would be rejected by setSpan.
                    val pos = it.indexOf(payHim)
                    if (pos >= 0)
                        it.setSpan(ForegroundColorSpan(Color.parseColor("#fa6400")), pos, pos + payHim.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                .also { requireView().findViewById<TextView>(R.id.text_tips).text = it }

            // Prefilling the required amount means the text watcher's threshold check passes for
            // the untouched field.
            val money = data.pay.toMoneyFormat()
            requireView().findViewById<EditText>(R.id.text_money).setText(money)

            SpannableString(getString(R.string.format_num_money_at_least, money))
                .also {
                    // Highlights the first occurrence of the formatted amount inside the formatted
                    // hint.
                    val pos = it.indexOf(money)
                    it.setSpan(ForegroundColorSpan(Color.parseColor("#fa6400")), pos, pos + money.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                .also { requireView().findViewById<TextView>(R.id.text_money_tips).text = it }

            requireView().findViewById<RadioButton>(R.id.radio_wallet).text = String.format("余额%s元", data.wallet.toMoneyFormat())
            // When the wallet can't cover the amount, the wallet option is disabled and Alipay
            // becomes the checked choice.
            if (data.isWalletEnough)
                requireView().findViewById<RadioButton>(R.id.radio_wallet).isChecked = true
            else {
                requireView().findViewById<RadioButton>(R.id.radio_wallet).isEnabled = false
                requireView().findViewById<RadioButton>(R.id.radio_alipay).isChecked = true
            }
        })
        requireView().findViewById<Button>(R.id.btn_pay).setOnClickListener {
            val json = JSONObject()
            json.put(ParamsKey.mixid, puid)
            json.put(ParamsKey.mtype, mType)
            json.put(ParamsKey.mfrom, mFrom)
            // "cc" carries the greeting text, which is prefilled with the user's nickname further
            // down.
            json.put("cc", requireView().findViewById<EditText>(R.id.label_tips).text.toString())
            loadingDialog.show()
            lifecycleScope.launch(Dispatchers.IO) {
                val selectedType = getPayType()
                // A wallet choice is downgraded to Alipay when the bean says the wallet is not
                // enough; if the bean is null the wallet choice is kept.
                val payType = selectedType.let {
                    if (it == ConstantValue.PAY_BY_WALLET) {
                        viewModel.addFriendBean.value?.run {
                            if (!isWalletEnough)
                                return@let ConstantValue.PAY_BY_ALIPAY
                        }
                    }
                    return@let it
                }
                // 1 whenever the wallet option was selected, even when the payment falls back to Alipay
                val useWallet = if (selectedType == ConstantValue.PAY_BY_WALLET) 1 else 0
                try {
                    // The amount sent is whatever is in text_money, converted by payInFen, not the
                    // bean's pay value.
                    val bean = payViewModel.getPayInfo(product_id = 1, use_wallet = useWallet, pay_type = payType, mixdata = json, money = payInFen())
                    // A null order ends the coroutine here without any further UI change.
                    if (bean == null)
                        return@launch
                    // PAY_SUCCESS on the first response means no Alipay step is needed, so the
                    // request is reported as sent and the activity closes.
                    if (bean.pay_status == ConstantValue.PAY_SUCCESS) {
                        withContext(Dispatchers.Main) {
                            loadingDialog.dismiss()
                            ToastUtil.showDef(getString(R.string.friend_request_sended))
                            activity?.finish()
                        }
                    } else {
                        // payV2 blocks until the Alipay flow returns, which is why this whole
                        // block runs on Dispatchers.IO.
                        val alipay = PayTask(activity).payV2(bean.ali?.request, true)
                        println("pay result:$alipay")
                        // count-- > 0 starting at 5 runs the body for counts 5, 4, 3, 2 and 1,
                        // giving five checks, each one second after the previous.
                        var count = 5
                        while (count-- > 0) {
                            delay(1000)
                            // Keeps its initial 0 when checkPayInfo throws, so that attempt is
                            // compared against the success and fail codes with 0 and polling
                            // continues unless it matches one.
                            var status = 0
                            try {
                                status = payViewModel.checkPayInfo(1, bean.out_trade_no, 100, json)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Only PAY_SUCCESS and PAY_FAIL stop polling; any other status waits
                            // for the next round.
                            if (status == ConstantValue.PAY_SUCCESS) {
                                withContext(Dispatchers.Main) {
                                    ToastUtil.showDef(getString(R.string.friend_request_sended))
                                    loadingDialog.dismiss()
                                    activity?.finish()
                                }
                                return@launch
                            } else if (status == ConstantValue.PAY_FAIL) {
                                withContext(Dispatchers.Main) {
                                    loadingDialog.dismiss()
                                    ToastUtil.showDef(getString(R.string.tips_pay_fail))
                                }
                                return@launch
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Failures from getPayInfo or payV2 are only printed.
                    e.printStackTrace()
                }
            }
        }
        // Prefills the greeting using the stored user's nickname; the user may edit it before
        // paying.
        requireView().findViewById<EditText>(R.id.label_tips).setText(getString(R.string.iam, UserUtil.getUserInfo()?.nickname))
        // This separate path reports success with RESULT_OK before finishing, while the payment
        // path above only finishes the activity.
        contactViewModel.addFriendResult.observe(viewLifecycleOwner, Observer<RequestState<String>> {
            when (it.status) {
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    ToastUtil.showDef(getString(R.string.friend_request_sended))
                    activity?.apply {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                RequestState.Status.Loading -> {
                    loadingDialog.show()
                }
                RequestState.Status.Error -> {
                    loadingDialog.dismiss()
                }
            }
        })
        // 注册监听
        requireView().findViewById<EditText>(R.id.text_money).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The entry is converted with yuanString2Fen and compared with the bean's pay,
                    // which is 0 when no bean has loaded; for pay 500, a converted entry of 499
                    // disables the button and 500 enables it.
                    requireView().findViewById<Button>(R.id.btn_pay).isEnabled = s?.toString()?.yuanString2Fen()?.let { it >= (viewModel.addFriendBean.value?.pay ?: 0) } ?: false
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
    }

    /**
     * Alipay is checked first, then wallet, then WeChat, and Alipay is also the result when
     * nothing is checked.
     */
    private fun getPayType(): Int {
        return if (requireView().findViewById<RadioButton>(R.id.radio_alipay).isChecked) {
            ConstantValue.PAY_BY_ALIPAY
        } else if (requireView().findViewById<RadioButton>(R.id.radio_wallet).isChecked) {
            ConstantValue.PAY_BY_WALLET
        } else if (requireView().findViewById<RadioButton>(R.id.radio_wechat).isChecked) {
            ConstantValue.PAY_BY_WECHAT
        } else {
            ConstantValue.PAY_BY_ALIPAY
        }
    }

    /**
     * Reads the live text of text_money at click time, so edits made after the bean loaded are
     * what gets charged.
     */
    private fun payInFen(): Int =
        requireView().findViewById<EditText>(R.id.text_money).editableText.toString().yuanString2Fen()

    companion object {

        // Sets only puid, so mType uses its default and mFrom is not set.
        fun newInstance(puid: String): AddFriendPayFragment {
            return AddFriendPayFragment().apply {
                arguments = Bundle().apply {
                    putString(ParamsKey.puid, puid)
                }
            }
        }

        // fromType and fromId are stored under the mtype and mfrom keys and end up in the JSON
        // payload sent with the order.
        fun newInstance(puid: String, fromType: Int, fromId: String) = AddFriendPayFragment().apply {
            arguments = Bundle().apply {
                putString(ParamsKey.puid, puid)
                putInt(ParamsKey.mtype, fromType)
                putString(ParamsKey.mfrom, fromId)
            }
        }
    }
}
