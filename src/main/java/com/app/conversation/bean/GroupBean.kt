/*
 * Represents one conversation row of the Room table "groups", filled from JSON through its
 * SerializedName keys and passed between components as a Parcelable. Only the eight constructor
 * properties cross a parcel, so every body field comes back at its default. showName and
 * privateOtherId pick the other side of a private conversation by testing whether uid is the
 * current user.
 */
package com.app.conversation.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.app.conversation.constant.ConstantValue
import com.app.conversation.utils.isSelf
import com.google.gson.annotations.SerializedName

@Entity(tableName = "groups")
data class GroupBean(@PrimaryKey val gid: String, var gname: String, val gtype: Int, @SerializedName("created_time") val createTime: Long, var avatar: String, @SerializedName("last_msg_time") var lasMsgTime: Long, @SerializedName("link_gname") val linkName: String?, @SerializedName("link_id") val linkId: String?) : Parcelable {
    var alevel: Int = 0
    var dnd: Int = 0
    var hide: Int = 0

    @SerializedName("last_msg")
    @Ignore var lastMsg: MessageBean? = null
    var unReadNum = 0
    var uid: String = ""
    var info: String = ""
    var dtype: String = ""

    val isHide: Boolean
        get() = hide == 1

    /**
     * For a private conversation where uid is the current user this gives gname, otherwise
     * linkName or "" when that is null.
     */
    fun showName() = if (gtype == ConstantValue.PRIVATE_CONVERSATION) {
        if (this.uid.isSelf()) gname else linkName ?: ""
    } else gname

    fun privateOtherId() = if (gtype == ConstantValue.PRIVATE_CONVERSATION) {
        if (this.uid.isSelf()) linkId ?: "" else uid
    } else uid

    companion object CREATOR : Parcelable.Creator<GroupBean> {
        override fun createFromParcel(parcel: Parcel): GroupBean {
            // Reads in exactly the order writeToParcel writes; the !! throws if gid, gname or
            // avatar arrives null.
            return GroupBean(parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readLong(), parcel.readString()!!, parcel.readLong(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<GroupBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gid)
        parcel.writeString(gname)
        parcel.writeInt(gtype)
        parcel.writeLong(createTime)
        parcel.writeString(avatar)
        parcel.writeLong(lasMsgTime)
        parcel.writeString(linkName)
        parcel.writeString(linkId)
    }
}
