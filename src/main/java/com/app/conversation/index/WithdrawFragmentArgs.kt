/*
 * Converts the three arguments of a withdraw screen between a Bundle and a typed object under the
 * Navigation library's NavArgs contract. toBundle writes cash, isBind and aliAvatar under keys
 * equal to their names, and fromBundle reads those same keys back, so a key rename must change
 * both. fromBundle applies no defaults: it throws IllegalArgumentException if any key is absent.
 */
package com.app.conversation.index

import android.os.Bundle
import androidx.navigation.NavArgs

data class WithdrawFragmentArgs(
    val cash: Int,
    val isBind: Boolean,
    val aliAvatar: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("cash", this.cash)
        result.putBoolean("isBind", this.isBind)
        result.putString("aliAvatar", this.aliAvatar)
        return result
    }

    companion object {
        @JvmStatic
        @JvmName("fromBundle")
        fun fromBundle(bundle: Bundle): WithdrawFragmentArgs {
            // Sets the loader used when the bundle's values are unparcelled, before any read.
            bundle.setClassLoader(WithdrawFragmentArgs::class.java.classLoader)
            val __cash : Int
            if (bundle.containsKey("cash")) {
                __cash = bundle.getInt("cash")
            } else {
                throw IllegalArgumentException("Required argument \"cash\" is missing and does not have an android:defaultValue")
            }
            val __isBind : Boolean
            if (bundle.containsKey("isBind")) {
                __isBind = bundle.getBoolean("isBind")
            } else {
                throw IllegalArgumentException("Required argument \"isBind\" is missing and does not have an android:defaultValue")
            }
            val __aliAvatar : String?
            if (bundle.containsKey("aliAvatar")) {
                __aliAvatar = bundle.getString("aliAvatar")
                // A key present with a null value is rejected separately from a missing key, so
                // the constructor always gets a non-null String.
                if (__aliAvatar == null) {
                    throw IllegalArgumentException("Argument \"aliAvatar\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"aliAvatar\" is missing and does not have an android:defaultValue")
            }
            return WithdrawFragmentArgs(__cash, __isBind, __aliAvatar)
        }
    }
}
