/*
 * Runs a withdrawal screen: it shows the balance passed in navigation args, lets the user link an
 * Alipay account, and sends a withdrawal amount through CashViewModel. initView sets up the views
 * first, then observers on the view model's LiveData drive the shared loading dialog and the
 * account labels. When the args say no account is bound, aliAuth is requested, and the sign it
 * produces is handed to the Alipay AuthTask off the main thread. A successful bind reloads the
 * wallet, whose data replaces the bound-account label, while a successful withdrawal closes the
 * host activity.
 */
package com.app.conversation.index

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.alipay.sdk.app.AuthTask
import com.app.conversation.R
import com.app.conversation.http.RequestState
import com.app.conversation.utils.StringUtil
import com.app.conversation.utils.ToastUtil
import com.app.conversation.utils.getStatusBarHeight
import com.app.conversation.utils.loadUserAvatar
import com.app.conversation.utils.toFloatValue
import com.app.conversation.utils.toMoneyFormat
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.CashViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WithdrawFragment : Fragment(R.layout.fragment_withdraw) {
    val args: WithdrawFragmentArgs by navArgs()
    val cashViewModel: CashViewModel by viewModels()

    /**
     * Created lazily on first show, and one dialog instance is shared by the withdraw and bind
     * observers, so each Loading state must be followed by Success or Error to dismiss it.
     */
    val loadingDialog by lazy {
        LoadingDialog(activity)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        // authV2 blocks while the Alipay flow runs, so it runs on Dispatchers.Default and only the
        // label update switches back to Main. Only the "memo" entry is shown here; no auth code is
        // taken from this result.
        cashViewModel.authSign.observe(viewLifecycleOwner) {
            lifecycleScope.launch(Dispatchers.Default) {
                val authTask = AuthTask(activity)
                val authinfo = authTask.authV2(it, true)
                withContext(Dispatchers.Main) {
                    view.findViewById<TextView>(R.id.text_account)?.text = authinfo["memo"]
                }
            }
        }

        cashViewModel.withdrawResult.observe(viewLifecycleOwner) {
            when (it.status) {
                RequestState.Status.Loading -> {
                    loadingDialog.show()

                }
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    // Success closes the whole host activity rather than popping this fragment,
                    // then shows the tip toast.
                    activity?.finish()
                    ToastUtil.showDef(getString(R.string.withdraw_tip))
                }
                RequestState.Status.Error -> {
                    loadingDialog.dismiss()
                }
                else -> {}
            }
        }


        cashViewModel.bindResult.observe(viewLifecycleOwner) {
            when (it.status) {
                RequestState.Status.Loading -> {
                    loadingDialog.show()

                }
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    // Reloading the wallet after a bind makes the walletLiveData observer below
                    // refresh the account label.
                    cashViewModel.getMyWallet()
                }
                RequestState.Status.Error -> {
                    loadingDialog.dismiss()

                }
                else -> {}
            }
        }

        cashViewModel.walletLiveData.observe(viewLifecycleOwner) {
            // An empty ali_username falls back to the already-bound text. The label is then made
            // non-clickable so the bind flow cannot be started again from it.
            view.findViewById<TextView>(R.id.text_bind_account)?.text = if (StringUtil.isEmpty(it.ali_username)) getString(R.string.text_already_bind) else it.ali_username
            view.findViewById<TextView>(R.id.text_bind_account)?.isClickable = false
        }


        // Auth is only requested for an unbound account; a bound account skips the Alipay flow
        // entirely.
        if (!args.isBind) {
            cashViewModel.aliAuth()
        }


    }

    private fun initView() {
        // view is non-null here because initView is only called from onViewCreated.
        view?.apply {
            findViewById<View>(R.id.header)?.setPadding(0, requireContext().getStatusBarHeight(), 0, 0)
            findViewById<ImageButton>(R.id.ic_back)?.setOnClickListener {
                findNavController().popBackStack()
            }

            findViewById<TextView>(R.id.text_title)?.text = getString(R.string.text_withdraw)
            findViewById<TextView>(R.id.text_cash)?.text = getString(R.string.format_cash, args.cash.toMoneyFormat())

            // The avatar view is visible only when bound, though it is loaded whenever aliAvatar
            // is non-empty.
            findViewById<ImageView>(R.id.iv_wallet_account)?.visibility = if (args.isBind) View.VISIBLE else View.GONE
            if (args.aliAvatar.isNotEmpty()) findViewById<ImageView>(R.id.iv_wallet_account)?.loadUserAvatar(args.aliAvatar)
            if (args.isBind) findViewById<TextView>(R.id.text_bind_account)?.text = getString(R.string.text_already_bind)
            else {
                findViewById<TextView>(R.id.text_bind_account)?.text = getString(R.string.text_bind_alipay_account)

                // The click listener exists only in the unbound branch, so a bound account's label
                // never starts authorisation.
                findViewById<TextView>(R.id.text_bind_account)?.setOnClickListener {
                    lifecycleScope.launch(Dispatchers.Default) {
                        val authTask = AuthTask(activity)
                        // Uses the view model's authInfo property rather than the value delivered
                        // through authSign.
                        val authinfo = authTask.authV2(cashViewModel.authInfo, true)
                        withContext(Dispatchers.Main) {
                            findViewById<TextView>(R.id.text_account)?.text = authinfo["memo"]
                            // The "result" string is parsed into a map and its auth_code sent to
                            // bindAlipay. If "result" or auth_code is missing, no bind is
                            // attempted and only the memo is shown.
                            authinfo["result"]?.let { StringUtil.toMap(it)["auth_code"] }?.let { auth_code ->
                                cashViewModel.bindAlipay(auth_code)
                            }
                        }
                    }

                }
            }

            findViewById<Button>(R.id.btn_withdraw)?.setOnClickListener {
                // Entered amount is scaled by 100 and rounded to whole fen before comparing with the
                // balance and sending: "4.2" gives 419.99997, taken as 420.
                val vaild = Math.round(findViewById<EditText>(R.id.edit_money)?.text.toString().toFloatValue() * 100.0F)
                // Only amounts strictly between zero and the balance are sent, so withdrawing the
                // full balance is rejected.
                if (vaild > 0 && vaild < args.cash) cashViewModel.withdraw(vaild.toString())
                else ToastUtil.showDef(getString(R.string.tips_vaild_cash_withdraw))
            }
        }
    }
}
