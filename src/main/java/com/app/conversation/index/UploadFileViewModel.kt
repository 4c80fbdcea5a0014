/*
 * Uploads a local file with OssUploadHelper and posts the result to uploadPath as a RequestState.
 * A null path posts an error at once; otherwise success carries the URL plus the caller's id.
 */
package com.app.conversation.index

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.conversation.http.RequestState
import com.app.conversation.ossuploader.OssUploadHelper

class UploadFileViewModel : ViewModel() {

    val uploadPath: MutableLiveData<RequestState<UploadResult>> by lazy {
        MutableLiveData()
    }

    private val ossUploadHelper = OssUploadHelper()

    /**
     * 上传文件
     */
    fun upload(path: String?, id: String) {
        if (path == null) {
            uploadPath.postValue(RequestState.error())
        } else {
            ossUploadHelper.upload(path, object : OssUploadHelper.OnUploadFileListener {
                override fun uploadSuccess(url: String) {
                    // The id comes back unchanged so observers can match the URL to its request.
                    uploadPath.postValue(RequestState.success(UploadResult(url, id)))
                }

                override fun uploadFailed(msg: String?) {
                    uploadPath.postValue(RequestState.error())
                }

                override fun uploadProgress(currentSize: Long, totalSize: Long) {
                }
            })
        }
    }
}
