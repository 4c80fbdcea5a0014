/*
 * Shows the device's JPEG, PNG and GIF images in a grid, lets the user pick up to a limit, and
 * returns the chosen paths to the hosting activity. newInstance packs the limit and any
 * preselected paths into arguments. onActivityCreated reads them in initView, wires the grid and
 * buttons, then starts a cursor loader whose callback builds the image list, led by a camera tile,
 * and the folder list for the popup. selectList is the shared state: grid taps, the camera result,
 * the preview screen and the done button all read or extend it. onActivityResult finishes the
 * activity with either the camera photo appended or the preview screen's own result.
 */
package com.app.conversation.media

import android.app.Activity
import android.database.Cursor
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore.Images.Media
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.conversation.R
import com.app.conversation.base.BaseApplication
import com.app.conversation.bean.FolderBean
import com.app.conversation.bean.ImageBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.image.VZCameraUtil
import com.app.conversation.utils.FileUtils
import com.app.conversation.utils.PixelUtil
import com.app.conversation.utils.RectPaddingItemDecoration
import com.app.conversation.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import java.io.File

class SelectPhotoFragment : Fragment() {

    companion object {
        /**
         * Always stores max_select, which matters because initView does all of its wiring only
         * when that key is present.
         */
        fun newInstance(maxSelect: Int, selectList: ArrayList<String>): SelectPhotoFragment {
            val bundle = Bundle()
            bundle.putInt(ParamsKey.max_select, maxSelect)
            bundle.putStringArrayList(ParamsKey.select_list, selectList)
            val fragment = SelectPhotoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set by the first load so later cursor deliveries do not rebuild a list that already holds
     * images.
     */
    var isDataInit = false
    /**
     * The full list: index 0 is the camera tile, whose path is a drawable id, and the rest have
     * String paths. Folder filtering always starts from this list.
     */
    val images = mutableListOf<ImageBean>()
    /**
     * Created empty and filled through setNewData, either after a load or after a folder is
     * chosen.
     */
    val adapter by lazy {
        SelectImageAdapter(mutableListOf())
    }

    /**
     * Paths chosen so far, in the order they were picked. This same list is sent to the preview
     * screen and returned as the result.
     */
    val selectList = arrayListOf<String>()
    /**
     * The default is replaced by the max_select argument.
     */
    private var maxSelect = 6
    /**
     * Request code that tells a preview result apart from VZCameraUtil.REQUEST_CAMERA.
     */
    private val PREVIEW_IMAGE = 12


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run before the loader starts, so that selectList already holds the
        // preselected paths when onLoadFinished marks images as selected.
        initView()
        LoaderManager.getInstance(this).initLoader(0, null, mLoaderCallback)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK is ignored and the picker stays open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VZCameraUtil.REQUEST_CAMERA) {
                val intent = Intent()
                val file = VZCameraUtil.getInstance().onCameraCaptureResult()
                // The new photo is sent to the media scanner and appended. The camera is only
                // started while selectList.size < maxSelect, so the append stays within the limit.
                FileUtils.sendFileScanner(file.absolutePath)
                selectList.add(file.absolutePath)
                intent.putStringArrayListExtra(ParamsKey.select_result, selectList)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            } else if (requestCode == PREVIEW_IMAGE) {
                // The preview screen's data is passed on unchanged as this activity's result.
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            }
        }
    }

    private fun updateText() {
        // Preview is enabled only while at least one path is selected. The counter is formatted
        // with the selected count and maxSelect.
        requireView().findViewById<TextView>(R.id.text_preview).isEnabled = selectList.size != 0
        requireView().findViewById<TextView>(R.id.text_select_num).text =
            String.format(getString(R.string.text_select_num), selectList.size, maxSelect)
    }

    private fun initView() {
        arguments?.let {
            if (it.containsKey(ParamsKey.select_list)) {
                selectList.addAll(it.getStringArrayList(ParamsKey.select_list)!!)
            }
            if (it.containsKey(ParamsKey.max_select)) {
                // Everything below, including the click handlers, is set up only inside this
                // branch.
                maxSelect = it.getInt(ParamsKey.max_select)
                requireView().findViewById<TextView>(R.id.text_back).setOnClickListener {
                    activity?.finish()
                }
                requireView().findViewById<TextView>(R.id.text_title).text =
                    getString(R.string.text_image)
                updateText()
                requireView().findViewById<RecyclerView>(R.id.list_image).layoutManager =
                    GridLayoutManager(activity, 4)
                requireView().findViewById<RecyclerView>(R.id.list_image).addItemDecoration(
                    RectPaddingItemDecoration(PixelUtil.dp2px(BaseApplication.appContext, 5))
                )
                requireView().findViewById<RecyclerView>(R.id.list_image).adapter = adapter
                // A tap on an item's select control toggles it. A selected item is cleared and its
                // path removed. An unselected item is added only if there is room. For example,
                // with 6 of 6 already chosen, tapping a new image only shows the limit toast and
                // refreshes the row unchanged.
                adapter.setListener(object : SelectImageAdapter.SelectListener {
                    override fun onSelectedChangeListener(position: Int) {
                        val imageBean: ImageBean? = adapter.getItem(position)
                        if (imageBean != null) {
                            if (imageBean.select) {
                                imageBean.apply {
                                    select = false
                                }
                                // path is not a fixed type, so it is turned into a String to match
                                // the entries in selectList.
                                selectList.remove(imageBean.path.toString())
                            } else if (selectList.size < maxSelect) {
                                imageBean.apply {
                                    select = true
                                }
                                selectList.add(imageBean.path.toString())
                            } else {
                                ToastUtil.showDef(
                                    String.format(
                                        getString(R.string.tips_max_select),
                                        maxSelect
                                    )
                                )
                            }
                            adapter.notifyItemChanged(position)
                            updateText()
                        }
                    }
                })
                requireView().findViewById<RecyclerView>(R.id.list_image).addOnItemTouchListener(
                    object : OnItemClickListener() {
                        override fun onSimpleItemClick(
                            quickAdapter: BaseQuickAdapter<*, *>?,
                            view: View?,
                            position: Int
                        ) {
                            // The first item holds a drawable id instead of a path and opens the camera
                            if (position == 0) {
                                val camera: ImageBean? = adapter.getItem(position)
                                // The camera tile is recognised by its Int path and only at
                                // position 0, because a filtered folder list has no camera tile in
                                // that spot.
                                if (camera != null && camera.path is Int) {
                                    if (selectList.size < maxSelect) {
                                        VZCameraUtil.getInstance()
                                            .captureFromCamera(activity)
                                    } else {
                                        ToastUtil.showDef(
                                            String.format(
                                                getString(R.string.tips_max_select),
                                                maxSelect
                                            )
                                        )
                                    }
                                    return
                                }
                            }
                            // The preview receives only String paths, so the camera tile is
                            // dropped from it.
                            val images = arrayListOf<String>()
                            adapter.data.forEach {
                                if (it.path is String) {
                                    images.add(it.path)
                                }
                            }
                            // If a non-String item is present, positions are shifted by one. In
                            // the full list, tapping position 3 opens the preview at index 2. In a
                            // folder list, which has no camera tile, the index equals the
                            // position.
                            val index: Int = if (images.size != adapter.data.size) {
                                position - 1
                            } else {
                                position
                            }
                            startActivityForResult(
                                ImagePreviewSelectActivity.getIntent(
                                    requireActivity(),
                                    images,
                                    selectList,
                                    index,
                                    maxSelect
                                ), PREVIEW_IMAGE
                            )
                        }
                    }
                )
                requireView().findViewById<TextView>(R.id.text_preview).setOnClickListener {
                    // Previews only the selected images, starting at the first one. The same list
                    // serves as both the images and the selection.
                    startActivityForResult(
                        ImagePreviewSelectActivity.getIntent(
                            requireActivity(),
                            selectList,
                            selectList,
                            0,
                            maxSelect
                        ), PREVIEW_IMAGE
                    )
                }
                requireView().findViewById<TextView>(R.id.text_done).setOnClickListener {
                    // Done does nothing while the selection is empty.
                    if (selectList.size > 0) {
                        val intent = Intent()
                        intent.putStringArrayListExtra(ParamsKey.select_result, selectList)
                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    }
                }
            }
        }
    }

    private val mLoaderCallback: LoaderManager.LoaderCallbacks<Cursor> =
        object : LoaderManager.LoaderCallbacks<Cursor> {
            // The order of these columns matters: the query and the row reading below use them by
            // index (0 path, 1 date added, 2 MIME type, 3 size).
            private val IMAGE_PROJECTION = arrayOf(
                Media.DATA,
                Media.DATE_ADDED,
                Media.MIME_TYPE,
                Media.SIZE
            )

            override fun onCreateLoader(
                id: Int,
                args: Bundle?
            ): Loader<Cursor> {
                // The selection reads "size>0 AND (mime=? OR mime=? OR mime=?)", bound to the
                // three image types, with the newest images first.
                return CursorLoader(
                    activity!!, Media.EXTERNAL_CONTENT_URI,
                    IMAGE_PROJECTION,
                    (IMAGE_PROJECTION[3] + ">0 AND (" + IMAGE_PROJECTION[2] + "=? OR " + IMAGE_PROJECTION[2] + "=? OR " + IMAGE_PROJECTION[2] + "=?)"),
                    arrayOf("image/jpeg", "image/png", "image/gif"),
                    IMAGE_PROJECTION[1] + " DESC"
                )
            }

            override fun onLoadFinished(
                loader: Loader<Cursor>,
                data: Cursor?
            ) {
                // The list is rebuilt on the first load, or when the previous load produced only
                // the camera tile.
                if (!isDataInit || images.size <= 1) {
                    isDataInit = true
                    images.clear()
                    // The camera tile always comes first, holding a drawable id in place of a
                    // path.
                    images.add(ImageBean(R.drawable.icon_video, "", false))
                    if (data != null && data.count > 0) {
                        val folders = ArrayList<FolderBean>()
                        // count > 0 has already been checked, so moveToFirst lands on a row before
                        // the do-while reads it.
                        data.moveToFirst()
                        do {
                            val path =
                                data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]))
                            val file = File(path)
                            // Rows whose file no longer exists on disk are skipped, and they are
                            // counted in no folder.
                            if (file.exists()) {
                                val parentFile = file.parentFile
                                var folderBean: FolderBean? = null
                                // Images are grouped by parent directory with a linear search.
                                // Because rows arrive newest first, a folder's cover is its newest
                                // image.
                                for (folder in folders) {
                                    if (folder.path == parentFile.absolutePath) {
                                        folderBean = folder
                                        break
                                    }
                                }
                                if (folderBean == null) {
                                    folderBean =
                                        FolderBean(parentFile.name, parentFile.absolutePath, path)
                                    folders.add(folderBean)
                                }
                                folderBean.count += 1
                                images.add(
                                    ImageBean(
                                        path,
                                        parentFile.name,
                                        selectList.count {
                                            it == path
                                        } == 1
                                    )
                                )
                            }
                        } while (data.moveToNext())
                        // Adds an "all images" entry at the front. Its empty path is what
                        // chooseFolder reads as "show everything", and its count leaves out the
                        // camera tile. For example, three existing images give images.size 4 and a
                        // count of 3.
                        if (images.size > 1) {
                            folders.add(
                                0,
                                FolderBean(
                                    getString(R.string.text_image),
                                    "",
                                    images[1].path.toString(),
                                    images.size - 1,
                                    true
                                )
                            )
                            // The folder popup and its arrow are enabled only when at least one
                            // image was found.
                            folderWindow.adapter.setNewData(folders)
                            requireView().findViewById<ImageView>(R.id.iv_arrow).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.layout_folder)
                                .setOnClickListener {
                                    // The arrow turns 180 degrees while the popup is open and
                                    // returns to 0 when it is dismissed.
                                    requireView().findViewById<ImageView>(R.id.iv_arrow).animate()
                                        .rotation(180F)
                                    folderWindow.showAsDropDown(requireView().findViewById<RelativeLayout>(R.id.header))
                                }
                            folderWindow.setOnDismissListener {
                                requireView().findViewById<ImageView>(R.id.iv_arrow).animate()
                                    .rotation(0F)
                            }
                        }
                    }
                    // Always runs, so an empty gallery still shows the camera tile.
                    adapter.setNewData(images)
                }
            }

            // Nothing is kept from the cursor, so there is nothing to release.
            override fun onLoaderReset(loader: Loader<Cursor>) {}
        }

    /**
     * Built on first use, which happens when onLoadFinished fills it with folders.
     */
    val folderWindow by lazy {
        FolderListPopWindow(requireActivity(), object : FolderListPopWindow.FolderChooseListener {
            override fun chooseFolder(data: FolderBean?) {
                requireView().findViewById<TextView>(R.id.text_title).text = data?.name
                // An empty path belongs to the "all images" entry, which restores the full list,
                // camera tile included.
                if (TextUtils.isEmpty(data?.path)) {
                    adapter.setNewData(images)
                } else {
                    // Matches on the folder's path, as the folders were built. The camera tile's
                    // drawable id has no parent, which keeps it out.
                    val imgs = images.filter {
                        File(it.path.toString()).parent == data?.path
                    }
                    // If no image matches, the grid keeps its current contents.
                    if (imgs.isNotEmpty()) {
                        adapter.setNewData(imgs.toMutableList())
                    }
                }
            }
        })
    }
}
