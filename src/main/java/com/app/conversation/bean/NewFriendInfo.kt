/*
 * Holds one NewFriendInfo record and lets it pass between Android components as a Parcelable. The
 * Creator rebuilds it by reading the fourteen properties in the exact order writeToParcel writes
 * them, so adding or reordering a property means changing both sides together. created_time
 * defaults to the clock time at construction when not supplied.
 */
package com.app.conversation.bean

import android.os.Parcel
import android.os.Parcelable

data class NewFriendInfo(
    val id: String,
    val cuid: String,
    val puid: String,
    var cstatus: Int,
    val mfrom: String,
    val mtype: String,
    val cc: String?,
    val flow_id: String?,
    var created_time: Long = System.currentTimeMillis(),
    val nickname: String?,
    val avatar: String?,
    val amount: Int,
    val cnikename: String?,
    val cavatar: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewFriendInfo> =
            object : Parcelable.Creator<NewFriendInfo> {
                override fun createFromParcel(parcel: Parcel): NewFriendInfo {
                    // id, cuid, puid, mfrom and mtype are read with !!, so a null string in those
                    // slots throws NullPointerException; the other string fields may come back
                    // null.
                    return NewFriendInfo(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<NewFriendInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(cuid)
        parcel.writeString(puid)
        parcel.writeInt(cstatus)
        parcel.writeString(mfrom)
        parcel.writeString(mtype)
        parcel.writeString(cc)
        parcel.writeString(flow_id)
        // Writing created_time means the restored copy keeps the original time instead of taking a
        // fresh default.
        parcel.writeLong(created_time)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeInt(amount)
        parcel.writeString(cnikename)
        parcel.writeString(cavatar)
    }

    override fun describeContents(): Int {
        return 0
    }
}
