/*
 * Lists the device's videos from MediaStore in a four-column grid, with a record tile first, and
 * lets the user narrow the grid to one folder through a pop-up. A CursorLoader started in
 * onActivityCreated delivers rows to onLoadFinished, which fills the shared videos list and builds
 * the folder list for the pop-up; chooseFolder later filters that same list. Tapping the first
 * tile opens RecordActivity, while other tiles must pass duration and size checks before
 * VideoPlayActivity opens. An OK result from either screen is handed back to the host activity,
 * which then finishes.
 */
package com.app.conversation.media

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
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
import com.app.conversation.bean.FolderBean
import com.app.conversation.constant.ParamsKey
import com.app.conversation.utils.PixelUtil
import com.app.conversation.utils.RectPaddingItemDecoration
import com.app.conversation.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import java.io.File

class SelectVideoFragment : Fragment() {
    /**
     * Set once the first cursor has been handled; with the size check in onLoadFinished, later
     * deliveries are ignored once real videos exist but are reprocessed if only the record tile
     * was found.
     */
    private var isDataInit = false

    private val adapter: SelectVideoAdapter by lazy {
        SelectVideoAdapter(ArrayList())
    }
    /**
     * The entry with an empty path is the all-videos folder built in onLoadFinished and restores
     * the full list; any other entry keeps only videos whose parent directory equals the folder's
     * path.
     */
    val folderWindow: FolderListPopWindow by lazy {
        FolderListPopWindow(requireContext(), object : FolderListPopWindow.FolderChooseListener{
            override fun chooseFolder(data: FolderBean?) {
                requireView().findViewById<TextView>(R.id.text_title).text = data?.name
                if (data?.path.isNullOrEmpty()) {
                    adapter.setNewData(videos)
                } else {
                    val list = ArrayList<VideoBean>()
                    videos.forEach {
                        // The record tile's path is an Int resource id, so its parent is null and
                        // it never appears in a folder view.
                        if (File(it.path.toString()).parent == data?.path) {
                            list.add(it)
                        }
                    }
                    // If nothing matches, the previous grid stays even though the title has
                    // already changed.
                    if (list.isNotEmpty()) {
                        adapter.setNewData(list)
                    }
                }
            }
        })
    }
    /**
     * Index 0 is the record placeholder; real videos follow in cursor order, newest added first.
     */
    private val videos = ArrayList<VideoBean>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_video, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        LoaderManager.getInstance(this).initLoader(0, null, mLoaderCallback)
    }

    /**
     * The request code is not checked: RecordActivity and VideoPlayActivity both use 1, so an OK
     * result from either forwards its intent unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val path = data?.extras?.getString(ParamsKey.file_path, "")
            Log.e("path", path)
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
    }

        private fun initView() {
        requireView().findViewById<TextView>(R.id.text_back).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.text_title).text = getString(R.string.text_video)
        val manager = GridLayoutManager(activity, 4)
        requireView().findViewById<RecyclerView>(R.id.list_media).layoutManager = manager
        val padding = RectPaddingItemDecoration(PixelUtil.dp2px(requireContext(), 5))
        requireView().findViewById<RecyclerView>(R.id.list_media).addItemDecoration(padding)
        requireView().findViewById<RecyclerView>(R.id.list_media).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list_media).addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only the unfiltered list starts with the record tile; in a folder view position
                // 0 is a real video and falls through to the checks.
                if (position == 0 && adapter.getItem(position)?.path is Int){
                    startActivityForResult(Intent(activity, RecordActivity::class.java), 1)
                    return
                }
                // MediaStore duration is in milliseconds, so a 2500 ms clip is rejected and a 3000
                // ms clip passes.
                if (adapter.getItem(position)!!.duration < 3 * 1000) {
                    ToastUtil.showDef(getString(R.string.tips_duration_too_short))
                    return
                }
                // The limit is 40 × 1024 × 1024 = 41,943,040 bytes; a larger file is refused.
                if (adapter.getItem(position)!!.size > 40 * 1024 * 1024) {
                    ToastUtil.showDef(getString(R.string.tips_too_larger_size))
                    return
                }
                startActivityForResult(VideoPlayActivity.getIntent(requireActivity(), "${adapter.getItem(position)?.path}", VideoPlayActivity.TYPE_SELECT), 1)
            }
        })
    }

    private val mLoaderCallback = object : LoaderManager.LoaderCallbacks<Cursor> {

        private val VIDEO_PROJECTION = arrayOf(
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED)

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // The selection skips zero-size rows and the sort puts the most recently added videos
            // first.
            return CursorLoader(activity ?: throw NullPointerException(),
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                    VIDEO_PROJECTION[2] + ">0", arrayOf(),
                    VIDEO_PROJECTION[3] + " DESC")
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            // Skips reloads when real videos already exist, keeping the grid and folder list from
            // the first load.
            if (isDataInit && videos.size > 1) return
            isDataInit = true
            videos.clear()
            // Placeholder with a drawable id as path and duration 0, recognised by the click
            // handler.
            videos.add(VideoBean(R.drawable.icon_video, 0, ""))
            if (data != null && data.count > 0) {
                val folders = java.util.ArrayList<FolderBean>()
                data.moveToFirst()
                do {
                    val path = data.getString(data.getColumnIndexOrThrow(VIDEO_PROJECTION[0]))
                    val duration = data.getLong(data.getColumnIndexOrThrow(VIDEO_PROJECTION[1]))
                    val file = File(path)
                    // Rows whose file no longer exists are dropped and do not count toward any
                    // folder.
                    if (file.exists()) {
                        val parentFile = file.parentFile
                        var folder: FolderBean? = null
                        // Folders are matched by absolute parent path, so two directories with the
                        // same name stay separate, here and in chooseFolder.
                        for (f in folders) {
                            if (f.path == parentFile.absolutePath) {
                                folder = f
                                break
                            }
                        }
                        if (folder == null) {
                            // A folder's cover is its first video seen, which is its newest
                            // because of the DESC sort.
                            folder = FolderBean(parentFile.name, parentFile.absolutePath, path)
                            folders.add(folder)
                        }
                        folder.count = folder.count + 1
                        val video = VideoBean(path, duration, parentFile.name)
                        video.size = data.getLong(data.getColumnIndexOrThrow(VIDEO_PROJECTION[2]))
                        videos.add(video)
                    }
                } while (data.moveToNext())
                if (videos.size > 1) {
                    //由于添加了一张拍摄视频的默认图，所以文件夹下视频数量等于videos.size - 1;
                    folders.add(0, FolderBean(getString(R.string.text_video), "", "${videos[1].path}", videos.size - 1, true))
                    folderWindow.adapter.setNewData(folders)
                    requireView().findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE
                    // The arrow turns to 180° when the pop-up opens and returns to 0° on dismiss.
                    requireView().findViewById<LinearLayout>(R.id.layout_folder).setOnClickListener {
                        requireView().findViewById<ImageView>(R.id.iv_arrow).animate().rotation(180f)
                        folderWindow.showAsDropDown(requireView().findViewById<RelativeLayout>(R.id.header))
                    }
                    folderWindow.setOnDismissListener { requireView().findViewById<ImageView>(R.id.iv_arrow).animate().rotation(0f) }
                }
            }
            adapter.setNewData(videos)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {

        }
    }
}
