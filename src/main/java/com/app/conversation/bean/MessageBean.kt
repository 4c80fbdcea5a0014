/*
 * Models one chat message that serves as a Room row in the message table, a Gson-mapped value, a
 * multi-type list item and a Parcelable. itemType picks the list view type from ctype and from
 * whether userId matches BaseApplication.userId. The message body arrives as the JSON string
 * content and is parsed lazily into data on first read. Parcelling carries only the nine
 * constructor properties, so content, data, uploadProgress and fake_id are back at their defaults
 * on the receiving side.
 */
package com.app.conversation.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.app.conversation.base.BaseApplication
import com.app.conversation.utils.GsonUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * status defaults to RECEIVED and readStatus to 0 when a caller omits them.
 */
@Entity(tableName = "message")
data class MessageBean(
    @PrimaryKey var id: String,
    @SerializedName(value = "uid")
    var userId: String,
    val ctype: Int,
    @SerializedName(value = "nickname")
    var nickName: String?,
    var gid: String,
    @SerializedName(value = "created_time")
    var createdTime: Long,
    @SerializedName(value = "avatar")
    var userAvatar: String?,
    var status: Int = RECEIVED,
    var readStatus: Int = 0
) : MultiItemEntity,
    Parcelable {

    companion object {
        /**
         * itemType treats any ctype of at least TEXT_MESSAGE as a chat bubble; anything lower,
         * such as PRIVATE_MESSAGE (9), becomes TYPE_NOTIFY.
         */
        const val TEXT_MESSAGE = 10000
        const val IMAGE_MESSAGE = 10001
        const val VIDEO_MESSAGE = 10002
        const val PRIVATE_MESSAGE = 9

        const val SENDING = 0
        const val FAILED = 1
        const val RECEIVED = 3

        /**
         * View types returned by itemType for the multi-item adapter.
         */
        const val TYPE_MY = 17
        const val TYPE_OTHERS = 18
        const val TYPE_NOTIFY = 19

        @JvmField
        val CREATOR: Parcelable.Creator<MessageBean> = object : Parcelable.Creator<MessageBean> {
            override fun createFromParcel(parcel: Parcel): MessageBean {
                // Reads fields in exactly the order writeToParcel writes them; id, userId and gid
                // are asserted non-null, so a null in those slots throws.
                return MessageBean(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<MessageBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override val itemType: Int get() {
        return when {
            ctype >= TEXT_MESSAGE -> {
                // For example, ctype 10001 sent by the logged-in user gives TYPE_MY, and the same
                // ctype from anyone else gives TYPE_OTHERS.
                if (userId == BaseApplication.userId) TYPE_MY else TYPE_OTHERS
            }
            else -> TYPE_NOTIFY
        }
    }

    @Embedded var data: Content? = null
        get() {
            // Parsing runs only while the cached value is null. A failure is printed and leaves
            // null, so the next read retries, while a successful parse is kept even if content
            // changes later.
            if (field == null) {
                try {
                    field = GsonUtils.fromJson(content, Content::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return field
        }

    @Ignore var content: String = ""

    @Ignore var uploadProgress = 0.0f
    var fake_id: String? = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userId)
        parcel.writeInt(ctype)
        parcel.writeString(nickName)
        parcel.writeString(gid)
        parcel.writeLong(createdTime)
        parcel.writeString(userAvatar)
        parcel.writeInt(status)
        parcel.writeInt(readStatus)
    }

    override fun describeContents(): Int {
        return 0
    }
}
