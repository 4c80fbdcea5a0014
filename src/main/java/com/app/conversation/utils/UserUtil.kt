/*
 * Keeps the user's token, profile, last known coordinates and push token in preferences through
 * PreferenceUtils, storing the token and profile as JSON text via GsonUtils. An empty stored
 * string means nothing is saved, so the getters then return null or "". Saving or clearing the
 * token also updates BaseApplication, keeping its in-memory access token in step with the stored
 * copy.
 */
package com.app.conversation.utils

import android.text.TextUtils

import com.amap.api.maps.model.LatLng
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.UserInfoBean
import com.app.conversation.bean.UserTokenBean
import com.app.conversation.constant.ParamsKey

object UserUtil {

    /**
     * 保存用户 token
     */
    fun saveUserToken(user: UserTokenBean) {
        PreferenceUtils.put(BaseApplication.appContext, ParamsKey.userTokenBean, GsonUtils.toJson(user))
        // Runs after the write, so the in-memory access token matches what getUserToken reads
        // back.
        BaseApplication.Companion.setAccessToken(user.token.access_token)
    }

    /**
     * 获取用户 token
     */
    fun getUserToken(): UserTokenBean? {
        val s = PreferenceUtils.get(BaseApplication.appContext, ParamsKey.userTokenBean, "") as String
        // A missing key yields the "" default, so with no saved token this returns null instead of
        // parsing empty text.
        if (!TextUtils.isEmpty(s)) {
            return GsonUtils.fromJson(s, UserTokenBean::class.java)
        }
        return null
    }

    /**
     * 清除用户 token
     */
    fun clearUserToken() {
        // Writes "" rather than removing the key; getUserToken treats that as no token.
        PreferenceUtils.put(BaseApplication.appContext, ParamsKey.userTokenBean, "")
        BaseApplication.Companion.clearUserToken()
    }

    /**
     * 刷新 token
     */
    fun getRefreshToken(): String {
        val userToken = getUserToken()
        // Returns "" when there is no stored token or its refresh_token is null, so callers never
        // get null.
        return if (userToken != null && (userToken.token != null && userToken.token
                .refresh_token != null)
        ) {
            userToken.token.refresh_token
        } else {
            ""
        }
    }

    /**
     * 缓存当前的位置
     */
    fun saveLocation(lon: Double, lat: Double) {
        PreferenceUtils.put(BaseApplication.appContext, ParamsKey.lon, lon)
        PreferenceUtils.put(BaseApplication.appContext, ParamsKey.lat, lat)
    }

    /**
     * 当前的经度
     */
    fun getLon(): Double {
        // Falls back to 117.27 until saveLocation has run; the cast expects the Double that
        // saveLocation writes.
        return (PreferenceUtils.get(
            BaseApplication.appContext,
            ParamsKey.lon,
            117.27
        ) as Double)
    }

    /**
     * 当前的纬度
     */
    fun getLat(): Double {
        return (PreferenceUtils.get(
            BaseApplication.appContext,
            ParamsKey.lat,
            31.86
        ) as Double)
    }

    /**
     * 获取当前的位置
     */
    fun getMyLocation(): LatLng {
        // LatLng takes latitude first, so the arguments are lat, then lon.
        return LatLng(getLat(), getLon())
    }

    /**
     * 保存用户 info
     */
    fun saveUserInfo(user: UserInfoBean) {
        PreferenceUtils.put(BaseApplication.appContext, ParamsKey.userInfo, GsonUtils.toJson(user))
    }

    /**
     * 获取用户 info
     */
    fun getUserInfo(): UserInfoBean? {
        val s = PreferenceUtils.get(BaseApplication.appContext, ParamsKey.userInfo, "") as String
        return if (!TextUtils.isEmpty(s)) {
            GsonUtils.fromJson(s, UserInfoBean::class.java)
        } else null
    }

    /**
     * 获取 push token
     */
    fun getPushToken(): String {
        return (PreferenceUtils.get(
            BaseApplication.appContext,
            ParamsKey.push_token,
            ""
        ) as String)
    }

    /**
     * 存储 push token
     */
    fun setPushToken(value: String) {
        PreferenceUtils.put(BaseApplication.appContext, ParamsKey.push_token, value)
    }
}
