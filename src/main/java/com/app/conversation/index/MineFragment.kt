/*
 * Shows the signed-in user's profile header and a fixed menu list, using profile data from a
 * UserProfileViewModel shared with the host activity. onViewCreated registers a back handler,
 * starts observing the profile state, then builds the menu. Each Success state rebinds the avatar,
 * name, sex icon, job text and click listeners, while Loading and Error show or dismiss one reused
 * loading dialog. Coming back with RESULT_OK from a screen started with REQUEST_USER makes the
 * view model fetch the profile again, and the new state reaches the same observer.
 */
package com.app.conversation.index

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.conversation.R
import com.app.conversation.adapter.UserMenuAdapter
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.UserMenuBean
import com.app.conversation.bean.UserProfile
import com.app.conversation.constant.ConstantValue
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.utils.loadUserAvatar
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.UserProfileViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import kotlinx.android.synthetic.main.fragment_mine.view.*

class MineFragment : Fragment() {

    private val SCAN_CODE = 0x10

    // Used both by the avatar click and by menu position 2, so an OK result from either screen
    // reloads the profile.
    internal val REQUEST_USER = 0x11

    // Scoped to the host activity, so other fragments of that activity share this instance and its
    // profile state.
    private val viewModel by activityViewModels<UserProfileViewModel>()

    // Created on the first state that touches it, which is after the view exists, so
    // requireContext is valid; the same dialog is reused for every show and dismiss.
    internal val loadingDialog: LoadingDialog by lazy {
        return@lazy LoadingDialog(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back press finishes the host activity rather than popping any fragment back stack, while
        // this view is shown.
        this.activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@MineFragment.activity?.finish()
            }
        })

        viewModel.userProfile.observe(viewLifecycleOwner, object : Observer<RequestState<UserProfile>> {
            override fun onChanged(state: RequestState<UserProfile>) {
                when (state.status) {
                    RequestState.Status.Success -> {
                        // Runs again on every Success, so the listeners set below are replaced
                        // each time and always use the newest member data.
                        requireView().iv_avatar.loadUserAvatar(state.data?.member?.avatar)

                        requireView().iv_avatar.setOnClickListener {
                            startActivityForResult(UserPageActivity.intent(requireContext(), BaseApplication.userId), REQUEST_USER)
                        }

                        requireView().text_name.text = state.data?.member?.nickname
                        // When member is null this block is skipped, and the sex icon from the
                        // previous state stays on the name.
                        state.data?.member?.apply {
                            when (msex) {
                                ConstantValue.MALE -> requireView().text_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_male, 0)
                                ConstantValue.FEMALE -> requireView().text_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_female, 0)
                                else -> requireView().text_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                            }
                        }
                        requireView().text_profile.text = state.data?.member?.job

                        // The lambda captures this state, so the QR screen gets the member from
                        // the latest Success.
                        requireView().text_share_card.setOnClickListener {
                            startActivity(Intent(this@MineFragment.activity, ShareMyQrCodeActivity::class.java).apply {
                                putExtra(ParamsKey.userInfo, state.data?.member)
                            })
                        }

                        loadingDialog.dismiss()
                    }
                    RequestState.Status.Error -> {
                        loadingDialog.dismiss()
                    }
                    RequestState.Status.Loading -> {
                        loadingDialog.show()
                    }
                }
            }

        })

        initMenu()
    }

    // Both checks must pass, so a cancelled return or another request code leaves the shown
    // profile unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_USER) {
                viewModel.getUserProfile(BaseApplication.userId)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initMenu() {
        // The three arrays are read in parallel with the icon array's length as the bound, so both
        // text arrays must have at least that many entries or indexing throws.
        val array = resources.obtainTypedArray(R.array.user_menu_icon)
        val textArray = resources.getStringArray(R.array.user_menu_text)
        val subTextArray = resources.getStringArray(R.array.user_menu_sub_text)
        val menuList = mutableListOf<UserMenuBean>()
        for (i in 0 until array.length()) {
            // Returns 0 when an entry is not a resource reference.
            val resId = array.getResourceId(i, 0)
            val text = textArray[i]
            val subText = subTextArray[i]
            menuList.add(UserMenuBean(resId, text, subText))
        }
        // Recycling releases the TypedArray once the ids have been copied into the beans.
        array.recycle()
        requireView().list_menu.layoutManager = LinearLayoutManager(this.activity)
        requireView().list_menu.adapter = UserMenuAdapter(R.layout.item_user_menu).apply { setNewData(menuList) }

        requireView().list_menu.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Positions follow the order of the resource arrays, so reordering those arrays
                // means updating this mapping; positions above 5 do nothing.
                when (position) {
                    0 -> startActivity(Intent(this@MineFragment.activity, MyFootPrintActivity::class.java))
                    1 -> startActivity(Intent(this@MineFragment.activity, CashActivity::class.java))
                    // Started for a result so that an OK return from this screen reloads the
                    // profile through onActivityResult.
                    2 -> startActivityForResult(Intent(this@MineFragment.activity, SocialActivity::class.java), REQUEST_USER)
                    3 -> startActivity(Intent(this@MineFragment.activity, ModifyPhoneAndPasswordActivity::class.java))
                    4 -> startActivity(Intent(this@MineFragment.activity, SettingActivity::class.java))
                    5 -> startActivity(Intent(this@MineFragment.activity, AboutActivity::class.java))
                }
            }
        })
    }

}
