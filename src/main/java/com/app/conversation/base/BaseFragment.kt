/*
 * Fragment base that inflates the given layout and offers an empty refresh hook.
 */
package com.app.conversation.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Description: fragment基类，实现公共逻辑
 */
open class BaseFragment : Fragment {
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)


    /**
     * 更改了数据之后，需要更新UI
     */
    open fun refresh() {}
}
