/*
 * Shows a list of images in full screen, starting at a chosen position: launch puts the URL list
 * and index into the intent, and onCreate reads them back and places a ShowImageFragment in
 * frame_container.
 */
package com.app.conversation.media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.constant.ParamsKey
import com.app.conversation.utils.FyLog

class ShowImageActivity : BaseActivity() {

    companion object {
        fun launch(context: Context, list: ArrayList<String>, index: Int) {

            context.startActivity(Intent(context, ShowImageActivity::class.java).apply {
                putStringArrayListExtra(ParamsKey.select_list, list)
                putExtra(ParamsKey.index, index)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iamge_show)
        val imageUrls = intent.getStringArrayListExtra(ParamsKey.select_list)
        // A missing index falls back to the first image.
        val position = intent.getIntExtra(ParamsKey.index, 0)
        // Without a list, the error is logged and the activity stays open with an empty container.
        if (null == imageUrls) {
            FyLog.e(ShowImageActivity::class.java.simpleName, "image urls is null")
            return
        }

        // A recreated screen already has its restored fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.frame_container, ShowImageFragment.newInstance(imageUrls, position))
            .commit()
    }
}
