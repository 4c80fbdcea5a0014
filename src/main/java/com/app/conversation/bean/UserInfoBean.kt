/*
 * Carries a user's profile fields and lets Android pass them between components as a Parcelable.
 * writeToParcel writes every field in a fixed order, and createFromParcel reads them back in that
 * same order. Adding, removing or reordering a property therefore means changing both sides
 * together. Each nullable Int is written as a 1 or 0 presence flag, and the value follows only
 * when it is present.
 */
package com.app.conversation.bean

import android.os.Parcel
import android.os.Parcelable

class UserInfoBean(
                var uid: String? = null,
                var tel: String? = null,
                var msex: Int? = null,
                var avatar: String? = null,
                var birthday: String? = null,
                var job: String? = null,
                var nickname: String? = null,
                var about: String? = null,
                var status: Int? = null,
                var message_set: Int? = null,
                var friend_me: Int = 0,
                var qr: String? = null,
                var area_code: String? = null
                ) :Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(tel)
        // A 1 followed by the value marks non-null, and a lone 0 marks null; for example, msex=2
        // writes 1 then 2, and a null msex writes only 0.
        if (msex != null) {
            parcel.writeInt(1)
            parcel.writeInt(msex!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(avatar)
        parcel.writeString(birthday)
        parcel.writeString(job)
        parcel.writeString(nickname)
        parcel.writeString(about)

        if (status != null) {
            parcel.writeInt(1)
            parcel.writeInt(status!!)
        } else {
            parcel.writeInt(0)
        }

        if (message_set != null) {
            parcel.writeInt(1)
            parcel.writeInt(message_set!!)
        } else {
            parcel.writeInt(0)
        }

        // friend_me is non-null, so it is written directly with no presence flag.
        parcel.writeInt(friend_me)
        parcel.writeString(qr)
        parcel.writeString(area_code)

    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<UserInfoBean> {
        override fun createFromParcel(parcel: Parcel): UserInfoBean {
            return UserInfoBean(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else null,
                if (parcel.readInt() != 0) {
                    parcel.readInt()
                } else null,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UserInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
