/*
 * A screen that pages through a list of image URLs and lets the user mark some of them, up to a
 * limit, in a horizontal strip, then returns the chosen URLs as the activity result. getIntent
 * packs the URL list, the preselected URLs, the start index and the limit into extras, and
 * initView reads them back, attaches ShowImageFragment and fills the strip adapter. The fragment
 * reports taps and page changes through imageClick and onPageSelect. ib_select adds or removes the
 * current page's URL in the adapter, and btn_action finishes with the result.
 */
package com.app.conversation.media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.app.conversation.R
import com.app.conversation.base.BaseActivity
import com.app.conversation.bean.ImageSelectBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.utils.getStatusBarHeight
import com.app.conversation.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.zenverio.vz.pro.adapter.ImageSelectAdapter
import kotlinx.android.synthetic.main.activity_image_preview_select.*

class ImagePreviewSelectActivity : BaseActivity(), ShowImageFragment.ImageSelectListener {

    // Filled in initView either by reusing the restored fragment or by adding a new one. The later
    // non-null assertions rely on this, and the listeners are only attached when urls is
    // non-empty.
    private var fragment: ShowImageFragment? = null

    // Filled once from the extras. Every position the fragment reports, and every currentPosition,
    // is an index into this list.
    private val urls = ArrayList<String>()

    private val selectAdapter by lazy {
       ImageSelectAdapter(R.layout.list_select_image, ArrayList())
    }

    // The bottom bar copies the title's new visibility rather than toggling on its own, so the two
    // bars always end in the same state.
    override fun imageClick() {
        layout_title.visibility = if (layout_title.visibility == View.VISIBLE) {
            View.GONE
        } else {
            View.VISIBLE
        }
        layout_bottom.visibility = layout_title.visibility
    }

    // Syncs the select button with the page now shown. If the page's URL is already in the strip,
    // that item is highlighted and the strip scrolls only when the item is off-screen.
    override fun onPageSelect(position: Int) {
        ib_select.isSelected = selectAdapter.containsImage(urls[position])
        if(ib_select.isSelected) {
            val index = selectAdapter.setSelectItem(urls[position])
            if(!checkIndexVisible(index)) {
                list_select.smoothScrollToPosition(index)
            }
        } else {
            selectAdapter.setSelectItem("")
        }
    }

    // Assumes the LinearLayoutManager set in initView. For example, with items 2 to 5 visible,
    // index 6 returns false and the caller scrolls.
    private fun checkIndexVisible(index: Int): Boolean {
        val manager = list_select.layoutManager as LinearLayoutManager
        val firstVisible = manager.findFirstVisibleItemPosition()
        val lastVisible = manager.findLastVisibleItemPosition()
        return firstVisible <= index && lastVisible >= index
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview_select)
        initView(savedInstanceState)
    }

    private fun initView(savedInstanceState: Bundle?) {
        layout_title.setPadding(0, getStatusBarHeight(), 0, 0)
        val selectList = ArrayList<String>()
        //获取页面传入的参数
        intent.extras?.run {
            // Bundle.getInt gives 0 when the key is absent, so the pager then starts at the first
            // image.
            var index = getInt(ParamsKey.index)
            intent.extras?.run {
                //图片列表
                getStringArrayList(ParamsKey.urls)?.also {
                    urls.addAll(it)
                }

                //已选图片列表
                getStringArrayList(ParamsKey.select_list)?.also {
                    selectList.addAll(it)
                }
            }

            if (!urls.isNullOrEmpty()) {
                // After recreation the fragment manager restores the fragment, so it is looked up
                // by its tag instead of adding a second copy.
                if (null != savedInstanceState) {
                    fragment = supportFragmentManager.findFragmentByTag(ShowImageFragment::class.java.simpleName) as ShowImageFragment
                }

                if (null == fragment) {
                    fragment = ShowImageFragment.newInstance(urls, index)
                    supportFragmentManager.beginTransaction().add(R.id.frame_container, fragment!!, ShowImageFragment::class.java.simpleName).commit()
                }

                ib_select.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        var maxSelect = 1
                        intent.extras?.let {
                            maxSelect = it.getInt(ParamsKey.max_select)
                        }
                        // The limit is checked only when adding. With maxSelect 3 and three items
                        // already in the strip, pressing an unselected button shows a toast and
                        // changes nothing.
                        if(!v.isSelected && selectAdapter.itemCount >= maxSelect) {
                            val tips = String.format(getString(R.string.tips_max_select), maxSelect)
                            ToastUtil.showDef(tips)
                            return
                        }
                        // The state is flipped first, so v.isSelected below means the state the
                        // user asked for.
                        v.isSelected = !v.isSelected
                        val selectImage = urls[fragment!!.currentPosition]
                        if(v.isSelected) {
                            // The containsImage guard keeps duplicates out. A new URL is appended,
                            // highlighted, and scrolled into view at the end of the strip.
                            if(!selectAdapter.containsImage(selectImage)) {
                                selectAdapter.addData(ImageSelectBean(selectImage, true))
                                selectAdapter.setSelectItem(selectImage)
                                list_select.smoothScrollToPosition(selectAdapter.itemCount - 1)
                            }
                        } else {
                            selectAdapter.removeSelect(selectImage)
                        }
                        updateBtnActionText()
                        // The strip is hidden whenever it is empty, both here and after the
                        // initial fill.
                        list_select.visibility = if(selectAdapter.data.isEmpty()) {View.GONE} else {View.VISIBLE}
                    }
                })

                btn_action.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View) {
                        val intent = Intent()
                        val urlList = ArrayList<String>()
                        // With nothing marked, confirming returns just the current page's URL, so
                        // the result list is never empty.
                        if (selectAdapter.data.isEmpty()) {
                            urlList.add(urls[fragment!!.currentPosition])
                        } else {
                            for( it in selectAdapter.data) {
                                urlList.add(it.url)
                            }
                        }
                        intent.putStringArrayListExtra(ParamsKey.select_result, urlList)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                })


                // Must be set before onPageSelect runs below, because checkIndexVisible casts this
                // manager.
                list_select.layoutManager = LinearLayoutManager(this@ImagePreviewSelectActivity, LinearLayoutManager.HORIZONTAL, false)
                list_select.adapter = selectAdapter
                //设置分隔线
                val divider = DividerItemDecoration(this@ImagePreviewSelectActivity, DividerItemDecoration.HORIZONTAL)
                val drawable = ContextCompat.getDrawable(this@ImagePreviewSelectActivity, R.drawable.bg_horizonal_paddting_tran)
                // The divider is added only when the drawable resolves.
                if (drawable != null) {
                    divider.setDrawable(drawable)
                    list_select.addItemDecoration(divider)
                }
                // The strip starts with the preselected URLs in their given order. An item is
                // flagged only when it matches the starting image.
                val dataList = ArrayList<ImageSelectBean>()
                selectList.forEach { url ->
                    dataList.add(ImageSelectBean(url, url == urls[index]))
                }
                selectAdapter.setNewData(dataList)
                // Only a start index of 0 syncs the select button and highlight here, during
                // setup.
                if(index == 0) {
                    onPageSelect(0)
                }
                updateBtnActionText()

                // Tapping an unflagged strip item moves the pager to that URL's page. The loop has
                // no break, so with duplicate URLs the last match wins.
                list_select.addOnItemTouchListener(object : OnItemClickListener(){
                    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        val info = selectAdapter.getItem(position)!!
                        if (!info.select) {
                            val url = selectAdapter.getItem(position)!!.url
                            urls.forEachIndexed { index, s ->
                                if (s == url) {
                                    fragment?.currentPosition = index
                                }
                            }
                        }
                    }
                })

                list_select.visibility = if(selectAdapter.data.isEmpty()) {View.GONE} else {View.VISIBLE}

            }
        }


    }

    // With two items in the strip, for example, the button shows format_text_select filled with 2.
    // Otherwise it shows the plain text.
    private fun updateBtnActionText() {
        if (selectAdapter.data.isNotEmpty()) {
            btn_action.text = String.format(getString(R.string.format_text_select), selectAdapter.data.size)
        } else {
            btn_action.text = getString(R.string.text_select)
        }
    }


    companion object {

        /**
         * 获取跳转intent
         *
         * @param index 原图索引
         * @param urls  原图地址
         */
        fun getIntent(context: Context, urls: ArrayList<String>, selectUrls: ArrayList<String>, index: Int, maxSelect: Int): Intent {
            // The keys written here are the ones initView reads back, including max_select, which
            // ib_select reads on each click.
            val intent = Intent(context, ImagePreviewSelectActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(ParamsKey.index, index)
            bundle.putInt(ParamsKey.max_select, maxSelect)
            bundle.putStringArrayList(ParamsKey.urls, urls)
            bundle.putStringArrayList(ParamsKey.select_list, selectUrls)
            intent.putExtras(bundle)
            return intent
        }
    }

}
