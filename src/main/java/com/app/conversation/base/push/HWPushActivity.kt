/*
 * Entry screen for a Huawei push tap: it reads action and pmix from the query of the launch Uri,
 * passes them to PushHandle for navigation, then finishes itself.
 */
package com.app.conversation.base.push

import android.os.Bundle
import com.app.conversation.base.BaseActivity
import com.app.conversation.constant.ParamsKey

/**
 * 华为推送唤起接受页
 */
class HWPushActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.data?.let {
            println("huawei push param:$it")
            val action = it.getQueryParameter(ParamsKey.action)
            val pmix = it.getQueryParameter(ParamsKey.pmix)
            PushHandle.handle(this, action, pmix)
            finish()
        }
    }

}
