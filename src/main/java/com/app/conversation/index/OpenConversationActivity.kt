/*
 * Opens a conversation screen from group details passed in the intent. The SimpleGroupBean extra
 * is stored in the view model, and its dtype, converted to an int, sets the default conversation
 * type. If the extra is missing, neither step runs.
 */
package com.app.conversation.index

import android.os.Bundle
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.bean.SimpleGroupBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.utils.StringUtil
import org.koin.android.viewmodel.ext.android.viewModel

class OpenConversationActivity :BaseActivity(){
    val viewModel: OpenConversationViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_conversation)
        initData()
    }

    private fun initData(){
        // Missing extras or a missing key both give null here.
        val groupBean = intent.extras?.getParcelable<SimpleGroupBean>(ParamsKey.group_info)
        if (groupBean != null) {
            viewModel.groupBean.value = groupBean
            // dtype is kept as a string in the bean and is converted with StringUtil.toInt before
            // it is passed on.
            viewModel.initDefaultConversationType(StringUtil.toInt(groupBean.dtype))
        }
    }
}
