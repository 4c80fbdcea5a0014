/*
 * Shows the screen where the user enters a four-field SMS code sent to args.tel, with a resend
 * countdown. The countdown, resend, code-check and login results all arrive as LiveData observers
 * bound to the view lifecycle. One shared TextWatcher moves focus between the four fields as they
 * fill. Once all four are filled, it joins them and sends the code on. Login codes go to
 * LoginViewModel, and success opens MainActivity. Registration codes go to
 * VerifyCodeViewModel.checkCode, and success navigates to the person-info screen.
 */
package com.app.conversation.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.app.conversation.R
import com.app.conversation.constant.ConstantValue
import com.app.conversation.http.RequestState
import com.app.conversation.index.MainActivity

class InputVerifyCodeFragment : Fragment() {

    private val args : InputVerifyCodeFragmentArgs by navArgs()

    /**
     * Built directly through the default factory on first access, so each fragment instance holds
     * its own view model object.
     */
    private val verifyCodeViewModel : VerifyCodeViewModel by lazy{
        defaultViewModelProviderFactory.create(VerifyCodeViewModel::class.java)
    }

    private val loginViewModel : LoginViewModel by lazy {
        defaultViewModelProviderFactory.create(LoginViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_input_verify_code,container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView(){
        val  textPhone = requireView().findViewById<TextView>(R.id.text_phone)
        // The phone number from the navigation arguments is inserted into the "code sent to"
        // format string.
        textPhone.text = String.format(getString(R.string.format_send_tel),args.tel)

        // A value of 0 turns the countdown label into an enabled resend button. Any other value,
        // such as 42, shows the formatted remaining seconds and keeps the label disabled so it
        // can't be clicked.
        verifyCodeViewModel.countDownTime.observe(viewLifecycleOwner, Observer {
            if(it == 0){
                requireView().findViewById<TextView>(R.id.text_count_down).text =
                        getString(R.string.text_re_send_code)

                requireView().findViewById<TextView>(R.id.text_count_down).isEnabled = true

            }else{
                requireView().findViewById<TextView>(R.id.text_count_down).isEnabled = false
                requireView().findViewById<TextView>(R.id.text_count_down).text =
                        String.format(getString(R.string.format_count_down_time), it)
            }
        })

        // A successful resend request restarts the 60-second countdown. Failed or pending states
        // are ignored here.
        verifyCodeViewModel.result.observe(viewLifecycleOwner, Observer {
            when(it.status){
                RequestState.Status.Success -> {
                    verifyCodeViewModel.startCountDownTime(60)
                }
                else -> {}
            }
        })

        // On a successful code check, the returned data is passed to the person-info screen along
        // with the phone number. Null data is replaced with an empty string.
        verifyCodeViewModel.checkCode.observe(viewLifecycleOwner, Observer {
            when(it.status){
                RequestState.Status.Success -> {
                    val action = InputVerifyCodeFragmentDirections.actionInputVerifyCodeFragmentToPersoninfoFragment(
                        it.data?:"", args.tel)
                    findNavController().navigate(action)
                }
                else -> {}
            }
        })

        loginViewModel.loginResult.observe(viewLifecycleOwner, Observer {
            when(it.status){
                RequestState.Status.Success ->{
                    // The host activity is finished after MainActivity starts, so pressing back
                    // does not return to the login flow.
                    startActivity(Intent(activity, MainActivity::class.java))
                    activity?.finish()
                }
                else -> {}
            }
        })

        // The click only has an effect while the label is enabled, which happens when the
        // countdown has reached 0. The countdown is started below as soon as the view is set up.
        requireView().findViewById<TextView>(R.id.text_count_down).setOnClickListener {
            verifyCodeViewModel.getVerifyCode(args.codeType, args.tel)
        }

        //倒计时
        verifyCodeViewModel.startCountDownTime(60)

        requireView().findViewById<ImageButton>(R.id.ic_back).setOnClickListener {
            findNavController().popBackStack()
        }


        // One listener is shared by all four code fields. It swaps the background drawable to
        // highlight whichever field has focus.
        val focusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                v.setBackgroundResource(R.drawable.bg_edit_focus)
            }else{
                v.setBackgroundResource(R.drawable.bg_edit_normal)
            }
        }

    // One watcher instance is registered on all four fields. It re-reads every field on each
    // change instead of relying on which field s belongs to.
    val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // While any field is still empty, only focus movement happens and no request is
                // sent.
                if(!(requireView().findViewById<EditText>(R.id.edit_invite_code_1).text.isNotEmpty()
                                && requireView().findViewById<EditText>(R.id.edit_invite_code_2).text.isNotEmpty()
                                && requireView().findViewById<EditText>(R.id.edit_invite_code_3).text.isNotEmpty()
                                && requireView().findViewById<EditText>(R.id.edit_invite_code_4).text.isNotEmpty())){
                    s?.let {
                        // Only a change that leaves exactly one character moves focus forward, so
                        // clearing a field does not move focus back. For example, typing 5 into
                        // field 1 while field 2 is empty moves focus to field 2. If field 2 is
                        // already filled, focus stays where it is.
                        if(it.length == 1){
                            if(requireView().findViewById<EditText>(R.id.edit_invite_code_1).hasFocus()){
                                if(requireView().findViewById<EditText>(R.id.edit_invite_code_2).text.isEmpty()){
                                    requireView().findViewById<EditText>(R.id.edit_invite_code_2).requestFocus()
                                    return
                                }
                            }

                            if(requireView().findViewById<EditText>(R.id.edit_invite_code_2).hasFocus()){
                                if(requireView().findViewById<EditText>(R.id.edit_invite_code_3).text.isEmpty()){
                                    requireView().findViewById<EditText>(R.id.edit_invite_code_3).requestFocus()
                                    return
                                }
                            }

                            if(requireView().findViewById<EditText>(R.id.edit_invite_code_3).hasFocus()){
                                if(requireView().findViewById<EditText>(R.id.edit_invite_code_4).text.isEmpty()){
                                    requireView().findViewById<EditText>(R.id.edit_invite_code_4).requestFocus()
                                    return
                                }
                            }

                        }
                    }
                }else{
                    // All four fields are non-empty at this point. Entries 1, 2, 3 and 4 become
                    // the code "1234".
                    val one = requireView().findViewById<EditText>(R.id.edit_invite_code_1).text.toString()
                    val two = requireView().findViewById<EditText>(R.id.edit_invite_code_2).text.toString()
                    val three = requireView().findViewById<EditText>(R.id.edit_invite_code_3).text.toString()
                    val four = requireView().findViewById<EditText>(R.id.edit_invite_code_4).text.toString()

                    val code = one + two + three + four
                    // Codes of any type other than login or registration send nothing. Any later
                    // edit that keeps all four fields filled sends the request again.
                    if(args.codeType == ConstantValue.TYPE_CODE_LOGIN){
                    loginViewModel.loginBySmsCode(code,args.tel)
                    }else if(args.codeType == ConstantValue.TYPE_CODE_REGIST){
                        verifyCodeViewModel.checkCode(args.codeType, args.tel, code)
                    }
                }
            }

        }

        requireView().findViewById<EditText>(R.id.edit_invite_code_1).onFocusChangeListener = focusChangeListener
        requireView().findViewById<EditText>(R.id.edit_invite_code_2).onFocusChangeListener = focusChangeListener
        requireView().findViewById<EditText>(R.id.edit_invite_code_3).onFocusChangeListener = focusChangeListener
        requireView().findViewById<EditText>(R.id.edit_invite_code_4).onFocusChangeListener = focusChangeListener


        // The same watcher goes on all four fields, so focus movement and the final submit are
        // triggered no matter which field was edited.
        requireView().findViewById<EditText>(R.id.edit_invite_code_1).addTextChangedListener (watcher)
        requireView().findViewById<EditText>(R.id.edit_invite_code_2).addTextChangedListener (watcher)
        requireView().findViewById<EditText>(R.id.edit_invite_code_3).addTextChangedListener (watcher)
        requireView().findViewById<EditText>(R.id.edit_invite_code_4).addTextChangedListener (watcher)
    }
}
