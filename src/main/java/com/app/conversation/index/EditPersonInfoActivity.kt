/*
 * Hosts the profile edit fragment and saves the profile held by the view model: each userInfo
 * value triggers updateUserInfo, and the request result drives a loading dialog, closing the
 * screen with RESULT_OK once the save succeeds.
 */
package com.app.conversation.index

import android.app.Activity
import android.os.Bundle
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.bean.UserInfoBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.RequestState
import com.app.conversation.view.loadingdialog.LoadingDialog
import com.app.conversation.viewmodel.PersonInfoViewModel
import org.koin.android.viewmodel.ext.android.viewModel

class EditPersonInfoActivity : BaseActivity() {

    private val personInfoViewModel: PersonInfoViewModel by viewModel()
    /**
     * Built on first access, so the dialog exists only once a result arrives.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_personinfo)
        initView()
    }

    private fun initView() {
        // A missing extra falls back to an empty UserInfoBean, so the fragment always receives a
        // non-null profile.
        val userInfo = intent.getParcelableExtra<UserInfoBean>(ParamsKey.userInfo)
        // A recreated screen already has its restored fragment.
        if (supportFragmentManager.findFragmentById(R.id.frame_container) == null) supportFragmentManager.beginTransaction()
            .add(R.id.frame_container, PersonInfoEditFragment.newInstance(userInfo ?: UserInfoBean()))
            .commit()

        // 保存信息
        personInfoViewModel.userInfo.observe(this) {
            // Every value observed here starts a new update request.
            personInfoViewModel.updateUserInfo(it)
        }
        personInfoViewModel.result.observe(this) {
            when (it.status) {
                RequestState.Status.Loading -> loadingDialog.show()
                RequestState.Status.Success -> {
                    loadingDialog.dismiss()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // On failure the screen stays open and no result is set, so the caller sees no
                // RESULT_OK.
                RequestState.Status.Error -> loadingDialog.dismiss()
            }
        }
    }
}
