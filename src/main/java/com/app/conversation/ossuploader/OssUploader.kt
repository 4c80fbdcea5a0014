/*
 * Wraps an OSS client for one bucket and endpoint to upload and delete objects asynchronously. The
 * client is built with an OssTokenProvider that has no callback yet. initTokenCallback must be
 * called before upload, which otherwise logs and returns without notifying the listener. upload
 * sets the content type from the file suffix, forwards progress, and maps the SDK's completion
 * callback onto OnUploadListener. delete turns a full https URL back into an object key by
 * stripping the prefix built by getHost. Instances come only from the two getInstance factories,
 * because the constructor is private.
 */
package com.app.conversation.ossuploader

import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.DeleteObjectResult
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.app.conversation.utils.FileUtils
import com.app.conversation.utils.FyLog
import java.io.IOException

class OssUploader private constructor(context: Context, bucket: String, endPoint: String) {
    private var oss: OSSClient
    private val bucket: String
    private val endPoint: String
    /**
     * Shared with the OSS client; its callback decides which credentials requests are signed with.
     */
    private val tokenProvider: OssTokenProvider

    /**
     * 上传监听
     */
    interface OnUploadListener {
        fun onFailure(exceptionMessage: String?)
        fun onSuccess()
    }

    /**
     * 上传进度监听
     */
    interface OnUploadProgressListener {
        fun onProgress(currentSize: Long, totalSize: Long)
    }

    /**
     * The delete callback carries no error detail, unlike the upload listener.
     */
    interface OnDeleteLister {
        fun onFailure()
        fun onSuccess()
    }

    /**
     * token回调接口
     */
    interface OssTokenCallback {
        fun getToken(): OssToken
    }

    /**
     * 设置token
     *
     * @param callback token回调接口
     */
    fun initTokenCallback(callback: OssTokenCallback) {
        // Replacing the callback later switches the credentials of this same client without
        // rebuilding it.
        tokenProvider.setCallback(callback)
    }

    /**
     * 上传文件
     *
     * @param object         服务空间文件路径，命名规则 ：folder/folder/file.ext
     * @param localFilePath  本地文件路径
     * @param uploadListener 上传监听
     * @param progressListener 上传进度监听
     */
    fun upload(
        `object`: String?, localFilePath: String,
        uploadListener: OnUploadListener?, progressListener: OnUploadProgressListener? = null
    ) {
        // Null or empty keys are dropped with only a warning; no listener callback fires.
        if (`object`.isNullOrEmpty()) {
            Log.w("AsyncPutObject", "ObjectNull")
            return
        }
        if (tokenProvider.getCallback() == null) {
            FyLog.d(
                "com.app.conversation.ossuploader.OssUploader",
                "token callback is null."
            )
            return
        }
        val metadata = ObjectMetadata()
        //指定文件类型
        val fileSuffix = FileUtils.getFileSuffix(localFilePath)
        // The suffix of the local path, not of the object key, decides the stored content type.
        metadata.contentType = FileUtils.getFileContentType(fileSuffix)
        FyLog.d("ossuploader", metadata.contentType)
        //构造上传请求
        val put = PutObjectRequest(
            bucket,
            `object`,
            localFilePath,
            metadata
        )
        //上传进度
        put.progressCallback = object : OSSProgressCallback<PutObjectRequest?> {
            override fun onProgress(
                request: PutObjectRequest?,
                currentSize: Long,
                totalSize: Long
            ) {
                progressListener?.onProgress(currentSize, totalSize)
            }
        }
        // upload returns before the transfer finishes; the result arrives only through these
        // callbacks.
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                uploadListener?.onSuccess()
                FyLog.d(
                    "Oss-Aliyun", "image upload success, ETag = "
                            + result?.eTag + ", RequestId = " + result?.requestId
                )
            }

            override fun onFailure(
                request: PutObjectRequest?, clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // The message stays empty when neither exception is set. When both are set, the
                // service exception's text wins because it is assigned second.
                var message = ""
                if (clientException != null) {
                    clientException.printStackTrace()
                    message = clientException.toString()
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.errorCode)
                    Log.e("RequestId", serviceException.requestId)
                    Log.e("HostId", serviceException.hostId)
                    Log.e("RawMessage", serviceException.rawMessage)
                    message = serviceException.toString()
                }
                uploadListener?.onFailure(message)
                FyLog.d("Oss-Aliyun", "upload failure $message")
            }
        })
    }

    /**
     *删除文件
     * @param url 文件的完整访问路径
     * @param listener 文件删除监听
     *
     */
    @Throws(IOException::class)
    fun delete(url: String?, listener: OnDeleteLister? = null) {
        if (url.isNullOrEmpty()) {
            return
        }
        val host: String = getHost()
        val path = url.replace(host, "")
        val delete = DeleteObjectRequest(bucket, path)
        oss.asyncDeleteObject(delete, object :
            OSSCompletedCallback<DeleteObjectRequest?, DeleteObjectResult?> {
            override fun onSuccess(request: DeleteObjectRequest?, result: DeleteObjectResult?) {
                listener?.onSuccess()
            }

            override fun onFailure(
                request: DeleteObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // Both exceptions are dropped; the listener learns only that deletion failed.
                listener?.onFailure()
            }
        })
    }

    fun getHost(): String {
        val sb: StringBuffer = StringBuffer()
        // Uses the same https scheme and endpoint as the client URL built in init.
        sb.append(HTTPS).append(bucket).append(".").append(endPoint).append("/")
        return sb.toString()
    }

    companion object {
        const val HTTPS = "https://"
        const val END_POINT = "oss-cn-beijing.aliyuncs.com"
        const val BUCKET = "YOUR_BUCKET_NAME"

        /**
         * 实例化
         * @param context 上下文
         * @return OSSUploader
         */
        @JvmStatic
        fun getInstance(context: Context): OssUploader {
            return OssUploader(
                context,
                BUCKET,
                END_POINT
            )
        }

        /**
         * 实例化
         * @param context 上下文
         * @param bucket  OSS 创建的空间
         * @param endpoint OSS 创建的空间地域
         * @return OSSUploader
         */
        @JvmStatic
        fun getInstance(context: Context, bucket: String, endpoint: String): OssUploader {
            return OssUploader(context, bucket, endpoint)
        }
    }

    /**
     * oss实例化
     * @param context 上下文
     * @param bucket  OSS 创建的空间
     * @param endPoint OSS 创建的空间地域
     */
    init {
        this.bucket = bucket
        this.endPoint = endPoint
        // 使用自定义的CredentialProvider
        tokenProvider = OssTokenProvider(null)
        oss = OSSClient(context, HTTPS + this.endPoint, tokenProvider, ClientConfiguration())
    }
}
