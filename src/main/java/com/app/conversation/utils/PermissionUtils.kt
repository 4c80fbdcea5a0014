package com.app.conversation.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 运行时权限：已全部授予时立即回调；否则申请，全部授予后回调，有任一被拒则不回调。
 */
object PermissionUtils {

    private const val FRAGMENT_TAG = "PermissionUtils.request"
    private const val REQUEST_CODE = 0x5a1

    fun interface PermissionSuccessCallback {
        fun callback()
    }

    @JvmStatic
    fun requestPermissions(activity: Activity?, callback: PermissionSuccessCallback, vararg permissions: String) {
        activity ?: return
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            callback.callback()
            return
        }
        if (activity is FragmentActivity) {
            // A headless fragment receives the result, so callers need no onRequestPermissionsResult.
            val fragment = RequestFragment()
            fragment.callback = callback
            fragment.permissions = denied.toTypedArray()
            activity.supportFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss()
        } else {
            // Without a fragment host the result can't be seen here: the caller asks again later.
            ActivityCompat.requestPermissions(activity, denied.toTypedArray(), REQUEST_CODE)
        }
    }

    class RequestFragment : Fragment() {
        var callback: PermissionSuccessCallback? = null
        var permissions: Array<String> = arrayOf()

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            if (callback == null || permissions.isEmpty()) {
                // Re-created by the system after a process death: nobody waits for it any more.
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            requestPermissions(permissions, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            @Suppress("DEPRECATION")
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            if (requestCode == REQUEST_CODE) {
                val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                val cb = callback
                callback = null
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                if (granted) {
                    cb?.callback()
                }
            }
        }
    }
}
