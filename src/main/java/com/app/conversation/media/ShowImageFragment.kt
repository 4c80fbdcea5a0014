/*
 * Shows a swipeable gallery of images from a list of URLs passed in the fragment arguments.
 * newInstance stores the list and a start index, and onViewCreated reads them, attaches a pager
 * adapter and jumps to that index. For each page, the adapter runs a timed progress animation
 * while Glide downloads the file. It then picks a viewer by the type ImageUtil reports for the
 * downloaded path. Page changes and image taps reach the hosting activity only when it implements
 * ImageSelectListener.
 */
package com.app.conversation.media

import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.app.conversation.R
import com.app.conversation.constant.ParamsKey
import com.app.conversation.image.ImageClient
import com.app.conversation.utils.ImageUtil
import com.app.conversation.view.HackyViewPager
import com.app.conversation.view.RoundProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.io.File
import uk.co.senab.photoview.PhotoView

class ShowImageFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_show_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must run after inflation, since it finds the pager through requireView().
        initView()

    }

    private fun initView() {
        // The urls!! below throws if the fragment was built without a list under ParamsKey.urls,
        // so newInstance is the expected way to create it.
        val urls = arguments?.getStringArrayList(ParamsKey.urls)
        val viewPager = requireView().findViewById<HackyViewPager>(R.id.view_pager)
        viewPager.adapter = SamplePagerAdapter(urls!!)
        // Only onPageSelected does work, and it checks the host activity on each selection, so a
        // host without the listener simply gets no callbacks.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (activity is ImageSelectListener) {
                    val listener = activity as ImageSelectListener
                    listener.onPageSelect(position)
                }
            }

        })
        // This is null only when arguments are absent; newInstance always stores an index, using 0
        // when none was given.
        val index: Int? = arguments?.getInt(ParamsKey.index)
        if (index != null) {
            viewPager.currentItem = index
        }

    }

    /**
     * Each page is a fresh view inflated from view_photo_with_progressbar, and its viewer is added
     * into layout_root only after the download finishes.
     */
    inner class SamplePagerAdapter(private val urls: ArrayList<String>) : PagerAdapter() {

        override fun getCount(): Int {
            return urls.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val view = LayoutInflater.from(requireActivity())
                .inflate(R.layout.view_photo_with_progressbar, null)
            val layoutRoot = view.findViewById<FrameLayout>(R.id.layout_root)
            val progressBar = view.findViewById<RoundProgressBar>(R.id.progress_bar)
            // Progress here is time-based rather than download-based: it climbs from 0 to 99 over
            // 2000 ms, and only onResourceReady sets 100. With a 1000 ms download, the bar reads
            // about 49 or 50 when it jumps to 100 and hides.
            val valueAnimator =
                ObjectAnimator.ofInt(0, 99)
            valueAnimator.duration = 2000

            valueAnimator.addUpdateListener {
                progressBar.progress = it.animatedValue as Int
            }
            valueAnimator.start()
            // downloadOnly yields a local File, so each viewer below can open it by path or by
            // file URI; the target is bound to the page view.
            Glide.with(requireActivity())
                .downloadOnly()
                .load(urls[position])
                .into(object : CustomViewTarget<View, File>(view) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        progressBar.visibility = View.GONE
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {
                        progressBar.progress = 100
                        progressBar.visibility = View.GONE
                        val imagePath: String = resource.absolutePath
                        // Normal and GIF images go to a zoomable PhotoView, large ones to a
                        // SubsamplingScaleImageView, and a failed type shows the fallback drawable
                        // centred at its own size.
                        when (ImageUtil.getImageType(imagePath)) {
                            ImageUtil.TYPE_NORMAL, ImageUtil.TYPE_GIF -> {
                                val imageView = PhotoView(requireActivity())
                                imageView.setOnPhotoTapListener { _, _, _ ->
                                    if (activity is ImageSelectListener) {
                                        val listener = activity as ImageSelectListener
                                        listener.imageClick()
                                    }
                                }
                                // Full width with wrapped height and centre gravity keeps a
                                // PhotoView image vertically centred on the page.
                                val layoutParams =
                                    FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT
                                    )
                                layoutParams.gravity = Gravity.CENTER
                                layoutRoot.addView(imageView, layoutParams)
                                ImageClient
                                    .with(requireActivity())
                                    .error(R.drawable.ic_default_loading_failed)
                                    .showImage(
                                        imagePath,
                                        imageView
                                    )
                            }
                            ImageUtil.TYPE_LARGE -> {
                                val imageView = SubsamplingScaleImageView(requireActivity())
                                imageView.setImage(ImageSource.uri(Uri.fromFile(resource)))
                                imageView.setOnClickListener(View.OnClickListener {
                                    if (activity is ImageSelectListener) {
                                        val listener = activity as ImageSelectListener
                                        listener.imageClick()
                                    }
                                })
                                // No layout params are given here, so FrameLayout's defaults
                                // apply.
                                layoutRoot.addView(imageView)
                            }
                            ImageUtil.TYPE_FAILED -> {
                                val imageView = ImageView(requireActivity())
                                imageView.setImageResource(R.drawable.ic_default_loading_failed)
                                val layoutParams =
                                    FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT
                                    )
                                layoutParams.gravity = Gravity.CENTER
                                layoutRoot.addView(imageView, layoutParams)
                            }

                        }
                    }

                })

            // The page view is both added to the container and returned as the page key, which
            // isViewFromObject then compares by identity.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return view

        }

        /**
         * Only the view is removed; a page scrolled back to goes through instantiateItem again,
         * restarting its animation and load.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

    }


    /**
     * Both accessors look up the pager through requireView(), so they throw if the fragment's view
     * is not yet created or already destroyed.
     */
    var currentPosition: Int
        get() {
            val viewPager = requireView().findViewById<HackyViewPager>(R.id.view_pager)
            return viewPager.currentItem
        }
        set(position) {
            val viewPager = requireView().findViewById<HackyViewPager>(R.id.view_pager)
            viewPager.currentItem = position
        }

    companion object {
        /**
         * A null index is stored as 0, so the gallery then opens on the first image.
         */
        fun newInstance(urls: ArrayList<String>, index: Int?): ShowImageFragment {
            val fragment = ShowImageFragment()
            val bundle = Bundle()
            bundle.putStringArrayList(ParamsKey.urls, urls)
            bundle.putInt(ParamsKey.index, index ?: 0)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * The host activity implements this to receive image taps and the selected page position.
     */
    interface ImageSelectListener {
        fun imageClick()
        fun onPageSelect(position: Int)

    }
}
