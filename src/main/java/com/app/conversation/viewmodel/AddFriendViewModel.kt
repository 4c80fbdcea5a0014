package com.app.conversation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.ApplyFriendBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.ContactsApi

/**
 * Asks the server how far away a user is and what adding them costs; the answer picks the free or
 * the paid request screen.
 */
class AddFriendViewModel : ViewModel() {
    val addFriendBean = MutableLiveData<ApplyFriendBean>()

    fun addFriendDistance(puid: String) {
        val params = mutableMapOf<String, Any>(ParamsKey.puid to puid)
        val body = mutableMapOf<String, Any>(ParamsKey.ucode to BaseApplication.userCode)
        NetClient.getRetrofit().create(ContactsApi::class.java)
            .addFriendDistance(HttpParams.getHeader(params), HttpParams.getParams(params, body))
            .enqueue(object : HttpCallback<ApplyFriendBean>() {
                override fun onSuccess(data: ApplyFriendBean?) {
                    data?.let { addFriendBean.postValue(it) }
                }

                override fun onError(t: Throwable) {
                }
            })
    }
}
