/*
 * Displays a chat conversation in a RecyclerView with three row kinds: the user's own messages,
 * other people's messages, and notice rows. convert routes each item by its itemType to one
 * binder. The own and others binders show either text or an image or video thumbnail, and attach
 * clicks that open the image viewer or the video player. Time labels rest on shared state: a data
 * observer rebuilds visibleTimes on a full change, a range insert or a range removal. Each binder
 * then only checks whether the row's createdTime is in that set.
 */
package com.app.conversation.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.conversation.R
import com.app.conversation.base.AppConfig
import com.app.conversation.bean.Content
import com.app.conversation.bean.MessageBean
import com.app.conversation.constant.BaseConfigKey
import com.app.conversation.constant.ConstantValue
import com.app.conversation.image.TransformInfo
import com.app.conversation.index.UserPageActivity
import com.app.conversation.media.CircleProgressView
import com.app.conversation.media.ShowImageActivity
import com.app.conversation.media.VideoPlayActivity
import com.app.conversation.utils.ChatTimeUtil
import com.app.conversation.utils.loadUserAvatar
import com.app.conversation.utils.ImageTransformUtil
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The list passed in becomes the adapter's data, which imageClick and calcVisibleTime both walk in
 * order.
 */
class MessageAdapter(list: MutableList<MessageBean>) :
    BaseMultiItemQuickAdapter<MessageBean, BaseViewHolder>(list) {

    /**
     * Holds the createdTime values of messages that should show a time label, and is rebuilt by
     * calcVisibleTime. Matching is by value, so two messages with the same createdTime show or
     * hide their label together.
     */
    val visibleTimes = mutableListOf<Long>()

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    val timeInterval = 5 * 60 * 1000L

    init {
        // These type constants are the same ones convert switches on. An itemType with no entry
        // here still reaches the notify binder through convert's else branch.
        addItemType(MessageBean.TYPE_MY, R.layout.item_message_my)
        addItemType(MessageBean.TYPE_OTHERS, R.layout.item_message_others)
        addItemType(MessageBean.TYPE_NOTIFY, R.layout.item_message_notify)

        // The adapter observes its own notifications so the time labels are recalculated whenever
        // the list changes through a full change, an insert or a removal. Other notifications,
        // such as item changes or moves, do not trigger a rebuild.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                calcVisibleTime()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                calcVisibleTime()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                calcVisibleTime()
            }
        })
    }

    /**
     * Binds a row for a message the user sent. The message status decides whether the upload
     * progress or a click target is shown.
     */
    private fun bindMyView(itemView: View?, data: MessageBean?) {
        // Rows are recycled, so play, progress and the row's click are cleared first. Each branch
        // then turns on only what it needs.
        itemView?.run {
            setOnClickListener(null)
            val avatar = findViewById<ImageView>(R.id.iv_avatar)
            avatar.loadUserAvatar(data?.userAvatar)
            val play = findViewById<ImageView>(R.id.iv_play)
            play.visibility = View.GONE
            val progress = findViewById<CircleProgressView>(R.id.progress_view)
            progress.visibility = View.GONE
            when (data?.ctype) {
                MessageBean.TEXT_MESSAGE -> {
                    val textContent = findViewById<TextView>(R.id.text_content)
                    textContent.visibility = View.VISIBLE
                    val imageView = findViewById<ImageView>(R.id.iv_image)
                    imageView.visibility = View.GONE
                    textContent.text = data?.data?.text
                }
                MessageBean.IMAGE_MESSAGE -> {
                    val textContent = findViewById<TextView>(R.id.text_content)
                    textContent.visibility = View.GONE
                    val imageView = findViewById<ImageView>(R.id.iv_image)
                    imageView.visibility = View.VISIBLE
                    val transform = TransformInfo.Builder().createRoundShape(5)
                    ImageTransformUtil.loadImage(
                        transform,
                        imageView,
                        getImagePath(data?.data),
                        R.drawable.ic_default_loading
                    )

                    // Only SENDING and RECEIVED are handled. Any other status leaves the progress
                    // hidden and the row without a click, because both were reset at the top.
                    when (data?.status) {
                        MessageBean.SENDING -> {
                            progress.visibility = View.VISIBLE
                            // The progress value is only read while sending, so the circle tracks
                            // the upload of the local file.
                            progress.setProgress(data.uploadProgress)
                        }
                        MessageBean.RECEIVED -> {
                            progress.visibility = View.GONE
                            setOnClickListener {
                                imageClick(data)
                            }
                        }
                    }
                }
                MessageBean.VIDEO_MESSAGE -> {
                    val textContent = findViewById<TextView>(R.id.text_content)
                    textContent.visibility = View.GONE
                    val imageView = findViewById<ImageView>(R.id.iv_image)
                    imageView.visibility = View.VISIBLE
                    val transform = TransformInfo.Builder().createRoundShape(5)
                    ImageTransformUtil.loadImage(
                        transform,
                        imageView,
                        getImagePath(data?.data),
                        R.drawable.ic_default_loading
                    )

                    // The play icon and the player click appear only once the video is received.
                    // The player gets the same path used for the thumbnail.
                    when (data?.status) {
                        MessageBean.SENDING -> {
                            progress.visibility = View.VISIBLE
                            progress.setProgress(data.uploadProgress)
                            play.visibility = View.GONE
                        }
                        MessageBean.RECEIVED -> {
                            progress.visibility = View.GONE
                            play.visibility = View.VISIBLE
                            setOnClickListener {
                                mContext.startActivity(
                                    VideoPlayActivity.getIntent(mContext, getImagePath(data?.data), VideoPlayActivity.TYPE_PLAY)
                                )
                            }
                        }
                    }
                }
            }

            val time = findViewById<TextView>(R.id.text_time)
            // A missing createdTime falls back to 0.
            if (timeNeedVisible(data?.createdTime ?: 0L)) {
                time.visibility = View.VISIBLE
                time.text = ChatTimeUtil.chatMessageTimeFormat(data?.createdTime ?: 0L)
            } else {
                time.visibility = View.GONE
            }
        }
    }

    /**
     * Prefers the local file path, for example a picture still being uploaded, over the server
     * media URL built from attachName. The !! is needed because localPath is a property of another
     * class, so Kotlin cannot smart-cast it after the null check.
     */
    private fun getImagePath(data: Content?): String {
        return if (data?.localPath != null)
            data.localPath!!
        else
            AppConfig.getMediaUrl(data?.attachName)
    }

    /**
     * Binds a row for a message from someone else, adding the sender's name, profile text and a
     * tappable avatar.
     */
    private fun bindViewOthers(itemView: View?, data: MessageBean?) {
        itemView?.run {
            // A recycled row may still carry an image or video click.
            setOnClickListener(null)
            val textContent = findViewById<TextView>(R.id.text_content)
            val imageView = findViewById<ImageView>(R.id.iv_image)
            val play = findViewById<ImageView>(R.id.iv_play)
            play.visibility = View.GONE

            val name = findViewById<TextView>(R.id.text_name)
            name.text = data?.nickName
            val job = findViewById<TextView>(R.id.text_job)
            job.text = data?.data?.profile
            val avatar = findViewById<ImageView>(R.id.iv_avatar)
            // A new avatar listener is set on every bind, replacing the one left by the previous
            // message in this recycled view.
            avatar.setOnClickListener {
                // Messages in the system group do not open a user page.
                if (data?.gid == BaseConfigKey.SYSTEM_GROUP_ID) {
                    return@setOnClickListener
                }

                // The user page is opened for the message's sender and group, tagged as reached
                // from a conversation.
                data?.run {
                    context.startActivity(
                        UserPageActivity.intent(
                            mContext,
                            userId,
                            ConstantValue.ADD_FRIEND_BY_CONVERSATION,
                            gid
                        )
                    )
                }
            }
            avatar.loadUserAvatar(data?.userAvatar)
            when (data?.ctype) {
                MessageBean.TEXT_MESSAGE -> {
                    textContent.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                    textContent.text = data?.data?.text
                }
                MessageBean.IMAGE_MESSAGE -> {
                    textContent.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    val transform = TransformInfo.Builder().createRoundShape(5)
                    ImageTransformUtil.loadImage(
                        transform,
                        imageView,
                        getImagePath(data?.data),
                        R.drawable.ic_default_loading
                    )

                    // Others' images are clickable straight away. There is no upload state for
                    // incoming messages.
                    setOnClickListener {
                        imageClick(data)
                    }
                }
                MessageBean.VIDEO_MESSAGE -> {
                    textContent.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    val transform = TransformInfo.Builder().createRoundShape(5)
                    ImageTransformUtil.loadImage(
                        transform,
                        imageView,
                        getImagePath(data?.data),
                        R.drawable.ic_default_loading
                    )

                    play.visibility = View.VISIBLE
                    setOnClickListener {
                        mContext.startActivity(
                            VideoPlayActivity.getIntent(mContext, getImagePath(data?.data), VideoPlayActivity.TYPE_PLAY)
                        )
                    }
                }
            }

            val time = findViewById<TextView>(R.id.text_time)
            if (timeNeedVisible(data?.createdTime ?: 0L)) {
                time.visibility = View.VISIBLE
                time.text = ChatTimeUtil.chatMessageTimeFormat(data?.createdTime ?: 0L)
            } else {
                time.visibility = View.GONE
            }
        }
    }

    /**
     * Binds a notice row. Any ctype other than group creation or the private-chat marker hides the
     * whole row.
     */
    private fun bindViewNotify(itemView: View?, data: MessageBean?) {
        itemView?.run {
            when (data?.ctype) {
                ConstantValue.TYPE_CODE_CREATE_GROUP -> {
                    // The row is set visible again (as for 9 below) because a recycled view may have
                    // been hidden by the else branch.
                    visibility = View.VISIBLE
                    val contentTime = ChatTimeUtil.chatMessageTimeFormat(data?.createdTime ?: 0L)
                    val notifyFirst = findViewById<TextView>(R.id.text_notify_first)
                    // The first line fills the format string with the operator's name and the
                    // formatted message time.
                    notifyFirst.text = String.format(mContext.getString(R.string.format_create_conversation_message), data?.data?.op_uname, contentTime)
                    data?.data?.target_unames?.run {
                        if (isNotEmpty()) {
                            // Target names are joined with bare commas, so ["Ann", "Bo"] gives
                            // "Ann,Bo".
                            val nameStr = this.joinToString(",")
                            val notifySecond = findViewById<TextView>(R.id.text_notify_second)
                            val contentStr = String.format(mContext.getString(R.string.format_create_conversation_message_with_friends), data?.data?.op_uname, nameStr, contentTime)
                            notifySecond.text = contentStr
                        }
                    }
                }
                MessageBean.PRIVATE_MESSAGE -> {
                    visibility = View.VISIBLE
                    val contentTime = ChatTimeUtil.chatMessageTimeFormat(data?.createdTime ?: 0L)
                    val notifyFirst = findViewById<TextView>(R.id.text_notify_first)
                    // For the private-chat marker, the first line shows only the time and the
                    // second shows a fixed tip.
                    notifyFirst.text = contentTime
                    val notifySecond = findViewById<TextView>(R.id.text_notify_second)
                    notifySecond.text = mContext.getString(R.string.private_chat_tip)
                }
                else -> {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Every item whose itemType is neither TYPE_MY nor TYPE_OTHERS, including a null item, is
     * bound as a notice.
     */
    override fun convert(helper: BaseViewHolder?, item: MessageBean?) {
        when (item?.itemType) {
            MessageBean.TYPE_MY -> {
                bindMyView(helper?.itemView, item)
            }
            MessageBean.TYPE_OTHERS -> {
                bindViewOthers(helper?.itemView, item)
            }
            else -> {
                bindViewNotify(helper?.itemView, item)
            }
        }
    }

    /**
     * Collects the paths of all image messages in list order and finds the tapped one's position
     * among them, so the viewer can page through every image. For example, with data [image A,
     * text, image B, video] and target B, list is [A, B] and currentIndex is 1. Videos are
     * skipped.
     */
    private fun imageClick(target: MessageBean?) {
        val list = arrayListOf<String>()
        var currentIndex = 0
        data.forEach {
            if (it.ctype == MessageBean.IMAGE_MESSAGE) {
                list.add(getImagePath(it.data))
                // Matching uses MessageBean equality. If no item matches, currentIndex stays 0 and
                // the viewer opens at the first image.
                if (it == target) {
                    currentIndex = list.size - 1
                }
            }
        }
        // With no image messages, nothing is launched.
        if (list.size > 0)
            ShowImageActivity.launch(mContext, list, currentIndex)
    }

    /**
     * This is a plain lookup. The set must already have been rebuilt by calcVisibleTime for the
     * current data.
     */
    private fun timeNeedVisible(time: Long): Boolean {
        return visibleTimes.contains(time)
    }

    // A timestamp is shown for a message whose gap to the previous one exceeds timeInterval
    private fun calcVisibleTime() {
        // Clearing first stops times of removed messages from lingering.
        visibleTimes.clear()
        // Starting from 0 means the first message is shown whenever its time exceeds 300000.
        var lastTime = 0L
        data.map { item ->
            item.createdTime
        }.forEach {
            // The gap is measured to the previous message, not to the last shown one. For times
            // 1000000, 1100000 and 1500000, the first gap is 1000000 and is shown, the second is
            // 100000 and is hidden, and the third is 400000 and is shown. Messages four minutes
            // apart never get another label. If the data is out of time order, the gap goes
            // negative and the label is hidden.
            if (it - lastTime > timeInterval) {
                visibleTimes.add(it)
            }
            lastTime = it
        }
    }
}
