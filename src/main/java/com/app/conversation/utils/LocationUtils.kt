package com.app.conversation.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.app.conversation.base.BaseApplication
import com.app.conversation.constant.ParamsKey
import com.app.conversation.http.HttpCallback
import com.app.conversation.http.HttpParams
import com.app.conversation.http.NetClient
import com.app.conversation.http.api.Config

/**
 * 定位：用系统 LocationManager 取位置，缓存到 UserUtil，已登录时上传到 user/profile/latlon。
 */
object LocationUtils {

    private val PROVIDERS = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER)

    /**
     * Asks for the location permission if needed, then takes the last known fix at once and one
     * fresh fix when it comes.
     */
    @JvmStatic
    fun startLocation(activity: Activity) {
        val context = activity.applicationContext
        PermissionUtils.requestPermissions(
            activity,
            PermissionUtils.PermissionSuccessCallback { locate(context) },
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    @SuppressLint("MissingPermission")
    private fun locate(context: Context) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return
        val provider = PROVIDERS.firstOrNull {
            try {
                manager.isProviderEnabled(it)
            } catch (e: Exception) {
                false
            }
        } ?: return
        try {
            manager.getLastKnownLocation(provider)?.let { onLocation(it) }
            @Suppress("DEPRECATION")
            manager.requestSingleUpdate(provider, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    onLocation(location)
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
            }, Looper.getMainLooper())
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    private fun onLocation(location: Location) {
        UserUtil.saveLocation(location.longitude, location.latitude)
        upload(location.longitude, location.latitude)
    }

    private fun upload(lon: Double, lat: Double) {
        if (!BaseApplication.isLogin()) return
        val params = mutableMapOf<String, Any>(
            ParamsKey.lon to lon,
            ParamsKey.lat to lat
        )
        val normal = mutableMapOf<String, Any>(ParamsKey.ucode to BaseApplication.userCode)
        NetClient.getRetrofit().create(Config::class.java)
            .uploadLocation(HttpParams.getHeader(params), HttpParams.getParams(params, normal))
            .enqueue(object : HttpCallback<Any>(true) {
                override fun onError(t: Throwable) {}
                override fun onSuccess(data: Any?) {}
            })
    }
}
