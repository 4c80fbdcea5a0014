/*
 * Carries five required arguments (url, type, title, desc and invite) through a Bundle under the
 * Navigation NavArgs contract. toBundle writes each value under a key equal to its property name,
 * and fromBundle reads the same keys back, so both methods must change together when a field is
 * added or renamed. fromBundle checks the keys in declaration order and throws
 * IllegalArgumentException at the first one that is missing or, for a string, holds null.
 */
package com.app.conversation.index

import android.os.Bundle
import androidx.navigation.NavArgs

data class CreateOpenConversationFragmentArgs(
    val url: String,
    val type: Int,
    val title: String,
    val desc: String,
    val invite: Int
) :
    NavArgs {
    /**
     * Builds a new Bundle on each call, with ints stored as ints and strings as strings to match
     * the getter fromBundle uses for each key.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        result.putInt("type", this.type)
        result.putString("title", this.title)
        result.putString("desc", this.desc)
        result.putInt("invite", this.invite)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreateOpenConversationFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = CreateOpenConversationFragmentArgs::class.java.classLoader
            val `__url` : String?
            if (bundle.containsKey("url")) {
                `__url` = bundle.getString("url")
                // getString yields null both for a stored null and for a value of another type
                // under this key, and either case is rejected here.
                if (`__url` == null) {
                    throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            val `__type` : Int
            if (bundle.containsKey("type")) {
                // getInt returns 0 for an absent key, so the containsKey test above is what tells
                // a missing type apart from a stored 0.
                `__type` = bundle.getInt("type")
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            val `__title` : String?
            if (bundle.containsKey("title")) {
                `__title` = bundle.getString("title")
                if (`__title` == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val `__desc` : String?
            if (bundle.containsKey("desc")) {
                `__desc` = bundle.getString("desc")
                if (`__desc` == null) {
                    throw IllegalArgumentException("Argument \"desc\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"desc\" is missing and does not have an android:defaultValue")
            }
            val `__invite` : Int
            if (bundle.containsKey("invite")) {
                `__invite` = bundle.getInt("invite")
            } else {
                throw IllegalArgumentException("Required argument \"invite\" is missing and does not have an android:defaultValue")
            }
            // Reached only after all five keys pass, because the null checks above smart-cast the
            // String? locals to String.
            return CreateOpenConversationFragmentArgs(`__url`, `__type`, `__title`, `__desc`, `__invite`)
        }
    }
}
