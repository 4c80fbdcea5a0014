/*
 * Group summary that can be sent through Android Parcels: writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Any change to field order or encoding must be made in both places, or later reads shift
 * and get the wrong values.
 */
package com.app.conversation.bean

import android.os.Parcel
import android.os.Parcelable

data class SimpleGroupBean(
    val gid: String,
    val gname: String?,
    val info: String?,
    val avatar: String?,
    val alevel: Int?,
    val dtype: String?
) : Parcelable {
    /**
     * For example, alevel 5 is read as flag 1 and then 5, while flag 0 gives null with no second
     * read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gid)
        parcel.writeString(gname)
        parcel.writeString(info)
        parcel.writeString(avatar)
        // presence flag followed by the value when alevel is set
        if (alevel != null) {
            parcel.writeInt(1)
            parcel.writeInt(alevel)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(dtype)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleGroupBean> {
        override fun createFromParcel(parcel: Parcel): SimpleGroupBean {
            return SimpleGroupBean(parcel)
        }

        override fun newArray(size: Int): Array<SimpleGroupBean?> {
            return arrayOfNulls(size)
        }
    }
}
