/*
 * Collects profile details for a new account, registers it, then opens the set-password screen. A
 * PersonInfoEditFragment is placed in frame_container. Each userInfo value from the shared
 * PersonInfoViewModel calls register with the code and tel from the navigation arguments. A
 * successful registerResult that carries data navigates with the new user's ucode, the phone
 * number and the code returned by registration.
 */
package com.app.conversation.login

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.app.conversation.R
import com.app.conversation.bean.UserInfoBean
import com.app.conversation.http.RequestState
import com.app.conversation.index.PersonInfoEditFragment
import com.app.conversation.viewmodel.PersonInfoViewModel
import org.koin.android.viewmodel.ext.android.sharedViewModel

class PersoninfoFragment: Fragment(R.layout.fragment_submit_personinfo) {

    private val loginViewModel by lazy {
        defaultViewModelProviderFactory.create(LoginViewModel::class.java)
    }

    /**
     * Scoped to the host activity through Koin, so any fragment using that same scope sees the
     * same userInfo values.
     */
    private val personInfoViewModel by sharedViewModel<PersonInfoViewModel>()

    private val args: PersoninfoFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loginViewModel.registerResult.observe(viewLifecycleOwner) {
            when (it.status) {
                RequestState.Status.Success -> {
                    // A success with null data leaves the screen where it is.
                    it.data?.let {
                        // 注册成功，跳转到设置密码页
                        findNavController().navigate(PersoninfoFragmentDirections.actionPersoninfoFragmentToSetPasswordFragment(it.user.ucode, args.tel, it.code))
                    }
                }
                else -> {

                }
            }

        }


        personInfoViewModel.userInfo.observe(viewLifecycleOwner) {
            loginViewModel.register(it, args.code, args.tel)
        }

        // The edit form starts from an empty UserInfoBean; one kept or restored by the child
        // fragment manager stays.
        if (childFragmentManager.findFragmentById(R.id.frame_container) == null) {
            childFragmentManager.beginTransaction().add(R.id.frame_container, PersonInfoEditFragment.newInstance(UserInfoBean())).commit()
        }
    }

}
