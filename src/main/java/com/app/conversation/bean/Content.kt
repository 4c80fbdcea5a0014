/*
 * Message content model that Gson parses using the serialized names and that Android passes
 * between components as a Parcelable.
 */
package com.app.conversation.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Content(

         @SerializedName("c")
         val text: String?,
       @SerializedName("job")
        val profile: String?,
         @SerializedName("attach_name")
          var attachName: String? = null,
          @SerializedName("origin_name")
          var originName: String? = null,
          var target_gname: String? =null,
          var op_uname: String? = null,
          var target_unames: MutableList<String>? = null):
        Parcelable {
        /**
         * localPath is outside the constructor, so it is not written to the parcel, is null after
         * createFromParcel, and is ignored by data-class equals and copy.
         */
        var localPath: String? = null

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Fields are written in constructor order; createFromParcel reads them back in exactly
         * this order, so adding or reordering a field means changing both.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(text)
                parcel.writeString(profile)
                parcel.writeString(attachName)
                parcel.writeString(originName)
                parcel.writeString(target_gname)
                parcel.writeString(op_uname)
                parcel.writeStringList(target_unames)
        }
        companion object CREATOR : Parcelable.Creator<Content> {
                override fun createFromParcel(source: Parcel): Content {
                        return Content(source.readString(), source.readString(), source.readString(),
                            source.readString(),
                            source.readString(),
                            source.readString(),
                            source.createStringArrayList()
                            )
                }

                override fun newArray(size: Int): Array<Content?>? {
                        return arrayOfNulls(size)
                }

        }
}
