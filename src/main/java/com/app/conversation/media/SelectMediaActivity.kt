/*
 * Shows a photo or video picker, chosen by the select_type extra, inside frame_container once
 * write-storage permission has been granted. getIntent builds the launching intent, onCreate asks
 * for the permission and adds the picker fragment from the success callback, and onActivityResult
 * passes results on to the attached fragments. Nothing is added before the callback runs.
 */
package com.app.conversation.media

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.constant.ParamsKey
import com.app.conversation.utils.PermissionUtils

class SelectMediaActivity : BaseActivity() {

    companion object {

        @JvmStatic
        val TYPE_SELECT_PHOTO = 144
        @JvmStatic
        val TYPE_SELECT_VIDEO = 145

        /**
         * Always puts both select_type and max_select, so a caller keeping the default gets a
         * limit of 1. No select_list is added here, so pickers opened through this intent start
         * with an empty preselection.
         */
        fun getIntent(context: Context, type: Int, maxSelect: Int = 1): Intent {
            val bundle = Bundle()
            bundle.putInt(ParamsKey.select_type, type)
            bundle.putInt(ParamsKey.max_select, maxSelect)

            val intent = Intent(context, SelectMediaActivity::class.java)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_media)

        PermissionUtils.requestPermissions(this, object : PermissionUtils.PermissionSuccessCallback {
            override fun callback() {
                intent?.extras?.apply {
                    // Without a select_type extra the container stays empty.
                    if (!containsKey(ParamsKey.select_type)) return@apply
                    // A recreated screen already has its restored fragment.
                    if (supportFragmentManager.findFragmentById(R.id.frame_container) != null) return@apply
                    val type = getInt(ParamsKey.select_type)
                    // Any type value other than the two constants adds no fragment.
                    when (type) {
                        TYPE_SELECT_PHOTO -> {
                            // The fallback of 6 applies only when the extras lack max_select,
                            // which cannot happen for intents built by getIntent.
                            val maxSelect = getInt(ParamsKey.max_select, 6)
                            val selected = ArrayList<String>()
                            // A missing or null select_list leaves the preselection empty instead
                            // of failing.
                            if (containsKey(ParamsKey.select_list)) {
                                getStringArrayList(ParamsKey.select_list)?.let {
                                    selected.addAll(it)
                                }
                            }
                            val fragment = SelectPhotoFragment.newInstance(maxSelect, selected)
                            supportFragmentManager.beginTransaction().add(R.id.frame_container, fragment).commit()
                        }
                        TYPE_SELECT_VIDEO -> {
                            val fragment = SelectVideoFragment()
                            supportFragmentManager.beginTransaction().add(R.id.frame_container, fragment).commit()
                        }
                    }
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the same result to every attached fragment, so the hosted picker receives results
        // delivered to this activity whichever fragment started the request.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

}
