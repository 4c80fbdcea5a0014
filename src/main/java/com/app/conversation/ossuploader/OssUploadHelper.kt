/*
 * Keeps one OSS uploader set up with a temporary token and uploads local files under a generated
 * key. On construction it reads a cached token through SPUtils. If there is none, or it is within
 * 60 seconds of expiry, it asks the server for a new one in the background, then caches its JSON
 * and installs it. setOssToken builds the OssUploader and its token callback inside a coroutine,
 * so ossToken and ossUploader become non-null some time later. upload runs only while ossToken is
 * still valid; otherwise it starts a refresh and reports failure at once, leaving the retry to the
 * caller.
 */
package com.app.conversation.ossuploader

import android.text.TextUtils
import com.app.conversation.base.BaseApplication
import com.app.conversation.base.VZMD5
import com.app.conversation.bean.OSSTokenBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.Config
import com.app.conversation.ossuploader.OssUploader.OnUploadListener
import com.app.conversation.ossuploader.OssUploader.OnUploadProgressListener
import com.app.conversation.ossuploader.OssUploader.OssTokenCallback
import com.app.conversation.utils.DateUtil
import com.app.conversation.utils.FileUtils
import com.app.conversation.utils.FyLog
import com.app.conversation.utils.GsonUtils
import com.app.conversation.utils.SPUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OssUploadHelper {
    private val TAG = "OssUploadHelper"

    //oss上传的对象
    var ossUploader: OssUploader? = null
        private set

    //当前使用的token
    var ossToken: OSSTokenBean? = null
        private set

    /**
     * Runs during construction, so each new helper checks the cache and may send a network
     * request.
     */
    init {
        initOSSToken()
    }

    private fun initOSSToken() {
        val tokenStr =
            SPUtils.get(ParamsKey.oss_token_file, ParamsKey.oss_token_value, "").toString()
        // The empty string is the default when nothing is stored, so a missing entry goes straight
        // to the server.
        if (TextUtils.isEmpty(tokenStr)) {
            initOssTokenFromService()
        } else {
            val ossTokenBean: OSSTokenBean =
                GsonUtils.fromJson(tokenStr, OSSTokenBean::class.java)
            val currentTimes = System.currentTimeMillis() / 1000
            // Expiration and the clock are both in seconds. With the 60-second margin, a token
            // with expiration 1000 is reused at time 939 but refreshed from 940 on.
            if (ossTokenBean.expiration - 60 > currentTimes) {
                //缓存的token未过期，直接使用
                setOssToken(ossTokenBean)
            } else {
                initOssTokenFromService()
            }
        }
    }

    //token过期以后重新向服务器请求token
    private fun initOssTokenFromService() {
        // The header map stays empty; it is passed to both HttpParams helpers, which build the
        // request header and body from it and from params.
        val paramsForHeader: HashMap<String, Any> = HashMap<String, Any>()
        val params: HashMap<String, Any> = HashMap<String, Any>()
        params[ParamsKey.ucode] = BaseApplication.userCode
        GlobalScope.launch(Dispatchers.IO) {
            val config = NetClient.getRetrofit().create(Config::class.java)
            config.getOssToken(
                HttpParams.getHeader(paramsForHeader),
                HttpParams.getParams(paramsForHeader, params)
            ).enqueue(object : HttpCallback<OSSTokenBean?>() {
                // A failed request sets no token, so the next upload finds ossToken null and asks
                // the server again.
                override fun onError(t: Throwable) {}
                override fun onSuccess(t: OSSTokenBean?) {
                    // The token is cached before it is installed, so the next helper created can
                    // reuse it without a request.
                    if (null != t) {
                        SPUtils.put(
                            ParamsKey.oss_token_file,
                            ParamsKey.oss_token_value,
                            GsonUtils.toJson(t)
                        )
                        setOssToken(t)
                        FyLog.d(TAG, "oss token refreshed")
                    }
                }
            })
        }
    }

    //设置token并创建oss上传对象
    fun setOssToken(t: OSSTokenBean?) {
        if (null != t) {
            // Assignment happens inside a coroutine, so ossToken and ossUploader may still be null
            // right after this returns. An upload started at that moment triggers another token
            // request. ossToken is set last, so a token that upload sees has its uploader.
            GlobalScope.launch {
                // Each call builds a new OssUploader, which replaces the previous one.
                ossUploader = OssUploader.getInstance(
                    BaseApplication.appContext,
                    t.bucket,
                    t.endpoint
                )
                //提供上传所需的token
                ossUploader?.initTokenCallback(object : OssTokenCallback {
                    // The callback captures t, so this uploader keeps signing with that token
                    // until setOssToken installs another.
                    override fun getToken(): OssToken {
                        return OssToken(
                            t.access_key, t.access_secret,
                            t.token,
                            DateUtil.format(
                                "yyyy-MM-dd'T'HH:mm:ss",
                                DateUtil.strToMills(t.expiration.toString())
                            )
                        )
                    }
                })
                ossToken = t
            }
        }
    }

    /**
     * 上传文件
     * @param filePath 文件路径
     * @param listener 上传文件的监听
     * */
    fun upload(filePath: String, listener: OnUploadFileListener?) {
        if (TextUtils.isEmpty(filePath)) {
            FyLog.d(TAG, "上传的文件路径为空")
            return
        }
        val currentTimes = System.currentTimeMillis() / 1000
        // The token counts as valid while its expiration minus 60 is at least the current second.
        // With expiration 1000, uploads run up to time 940.
        if (null != ossToken && ossToken!!.expiration - 60 >= currentTimes) {
            val fileSuffix = FileUtils.getFileSuffix(filePath)
            //由uid、当前时间组成objectName
            val uidTime = VZMD5.encrypt(BaseApplication.userCode + System.currentTimeMillis())
            //文件路径  存在"club/" 目录下  club/日期/文件名
            val objectName =
                "club/" + DateUtil.format("yyyy-MM-dd", System.currentTimeMillis()) + "/" + uidTime + "." + fileSuffix
            FyLog.d(TAG, "objectName=$objectName")
            //上传文件并获取上传的结果
            ossUploader?.upload(
                objectName, filePath, object : OnUploadListener {
                    override fun onFailure(exceptionMessage: String?) {
                        listener?.uploadFailed(exceptionMessage)
                    }

                    override fun onSuccess() {
                        // This URL is only logged; the listener receives the object key, not this
                        // address.
                        val path = "http://" + ossToken?.bucket + "." + ossToken?.endpoint + "/" + objectName
                        FyLog.d(TAG, "path=$path")
                        listener?.uploadSuccess(objectName)
                    }
                },
                object : OnUploadProgressListener {
                    override fun onProgress(currentSize: Long, totalSize: Long) {
                        listener?.uploadProgress(currentSize, totalSize)
                    }
                }
            )
        } else {
            //token过期重新请求token
            initOssTokenFromService()
            listener?.uploadFailed("token out of date")
            FyLog.d(TAG, "重新请求token")
            return
        }
    }

    //上传文件的监听
    interface OnUploadFileListener {
        //上传失败的原因
        fun uploadFailed(msg: String?)

        //上传过程中的进度  currentSize-当前进度， totalSize-总进度
        fun uploadProgress(currentSize: Long, totalSize: Long)

        //上传成功后的文件key，实际路径  http://bucket.endpoint/key
        fun uploadSuccess(url: String)
    }
}
